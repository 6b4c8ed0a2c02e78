/*
 * Holds up to limit items in a LinkedList, with a cursor index that getNext moves toward the head
 * and getPrev moves toward the tail. push_back appends an item and drops items from the head when
 * over the limit. insert puts an item at the cursor, or at the head when no cursor is set, and
 * drops items from the tail.
 */
package au.com.dalvetra.utils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A linked list with fixed size
 *
 * @param <T> data type for content of the link node
 */
public class FixedSizeLinkedList<T> implements Serializable {

  private static final long serialVersionUID = -4382270311820092109L;

  private LinkedList<T> list;
  /**
   * Cursor position, -1 until set; getCurrent turns -1 into 0 once the list has items.
   */
  private int index;
  private int limit;
  private final static int DEFAULT_SIZE = 10;

  public FixedSizeLinkedList() {
    limit = DEFAULT_SIZE;
    init();
  }

  public FixedSizeLinkedList( int size ) {
    limit = size;
    init();
  }

  private void init() {
    index = -1;
    list = new LinkedList<T>();
  }

  public T getFirst() {
    return list.size() > 0 ? list.get( 0 ) : null;
  }

  public T getLast() {
    return list.size() > 0 ? list.get( list.size() - 1 ) : null;
  }

  public T getCurrent() {
    if ( list.size() == 0 ) {
      return null;
    }
    if ( index == -1 ) {
      index = 0;
    }
    return list.get( index );
  }

  public T getNext() {
    if ( index == -1 ) {
      return null;
    }
    if ( index > 0 ) {
      index--;
    }
    return getCurrent();
  }

  public T getPrev() {
    if ( index == -1 ) {
      index = 0;
    }

    if ( ( list.size() - 1 ) > index ) {
      index++;
    }
    return getCurrent();
  }

  public void push_back( T input ) {
    list.addLast( input );

    while ( list.size() > limit ) {
      list.removeFirst();
    }
  }

  public T pop() {
    // LinkedList.pop removes the head and throws NoSuchElementException on an empty list.
    T ret = list.pop();
    // The head is gone, so the cursor moves with the element it was on.
    if ( index > 0 ) {
      index--;
    }
    return ret;
  }

  public void insert( T input ) {
    if ( index > -1 && index < list.size() ) {
      list.add( index, input );
    } else {
      list.addFirst( input );
    }

    while ( list.size() > limit ) {
      list.removeLast();
    }
    // Keeps the cursor inside the list after trimming; with limit 0 the list empties and the
    // cursor falls to -1.
    while ( index >= list.size() ) {
      index--;
    }
  }

  public List<T> toList() {
    return list;
  }

  public int size() {
    return this.list.size();
  }
}
