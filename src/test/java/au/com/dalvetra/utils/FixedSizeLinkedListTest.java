package au.com.dalvetra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class FixedSizeLinkedListTest {
  @Test
  public void pushBackDropsTheOldestAndInsertDropsTheTail() {
    FixedSizeLinkedList<String> list = new FixedSizeLinkedList<String>( 2 );
    list.push_back( "a" );
    list.push_back( "b" );
    list.push_back( "c" );
    assertEquals( Arrays.asList( "b", "c" ), list.toList() );
    list.insert( "z" );
    assertEquals( Arrays.asList( "z", "b" ), list.toList() );
  }

  @Test
  public void cursorMovesBetweenHeadAndTail() {
    FixedSizeLinkedList<String> list = new FixedSizeLinkedList<String>();
    assertNull( list.getCurrent() );
    list.push_back( "a" );
    list.push_back( "b" );
    assertNull( list.getNext() );
    assertEquals( "b", list.getPrev() );
    assertEquals( "b", list.getPrev() );
    assertEquals( "a", list.getNext() );
    assertEquals( "a", list.getNext() );
  }
}
