/*
 * Exercises ByteArrayKMP with the pattern "abab": a search from a start offset, a search after a
 * broken partial match, a search with no match, and a search inside a bounded range. It also
 * requires the search to refuse a range that leaves the data.
 */
package au.com.dalvetra.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteArrayKMPTest {
  @Test
  public void findsFirstMatchAfterPartialMatches() {
    ByteArrayKMP kmp = new ByteArrayKMP( "abab".getBytes() );
    assertEquals( 2, kmp.search( "ababab".getBytes(), 1 ) );
    // The prefix "aba" at 0 breaks at index 3, and the full match is then found starting at 3.
    assertEquals( 3, kmp.search( "abaabab".getBytes() ) );
    assertEquals( -1, kmp.search( "abaaba".getBytes() ) );
    assertEquals( -1, kmp.search( "xxababxx".getBytes(), 0, 5 ) );
  }

  @Test( expected = IllegalArgumentException.class )
  public void rangePastTheDataIsRefused() {
    new ByteArrayKMP( "a".getBytes() ).search( "abc".getBytes(), 2, 2 );
  }
}
