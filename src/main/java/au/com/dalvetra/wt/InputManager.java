/*
 * A FixedSizeLinkedList of strings that adds no members of its own.
 */
package au.com.dalvetra.wt;

import au.com.dalvetra.utils.FixedSizeLinkedList;

public class InputManager extends FixedSizeLinkedList<String> {
}
