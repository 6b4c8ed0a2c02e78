/*
 * Checks FixedSizeLinkedList in two ways. With a limit of 2, insert adds at the front and drops
 * the oldest, so inserting a, b, c leaves c, b. After push_back of a, b, c and two getPrev calls,
 * pop must return "a" and leave the current element at "c".
 */
package au.com.dalvetra.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class FixedSizeLinkedListTest {
  @Test
  public void insertPastTheLimitDropsTheOldest() {
    FixedSizeLinkedList<String> list = new FixedSizeLinkedList<String>( 2 );
    list.insert( "a" );
    list.insert( "b" );
    list.insert( "c" );
    assertEquals( Arrays.asList( "c", "b" ), list.toList() );
  }

  @Test
  public void popKeepsTheCursorOnItsElement() {
    FixedSizeLinkedList<String> list = new FixedSizeLinkedList<String>();
    list.push_back( "a" );
    list.push_back( "b" );
    list.push_back( "c" );
    list.getPrev();
    list.getPrev();
    assertEquals( "a", list.pop() );
    assertEquals( "c", list.getCurrent() );
  }
}
