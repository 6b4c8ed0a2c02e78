/*
 * Declares a public class that currently has no fields or methods.
 */
package au.com.dalvetra;

public class Log {

}
