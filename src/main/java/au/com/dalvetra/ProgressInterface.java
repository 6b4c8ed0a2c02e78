/*
 * Callback contract for reporting progress as one or more integer values.
 */
package au.com.dalvetra;

public abstract interface ProgressInterface {
	/**
	 * A call may pass zero or more Integer values, so implementers should handle an empty array.
	 */
	abstract public void onProgressUpdate(Integer... values);
}
