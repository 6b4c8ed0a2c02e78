/*
 * Finds a byte pattern in a byte range using Knuth-Morris-Pratt. setPattern copies the pattern and
 * builds its fallback table, and every search reuses that table, so setPattern must be called
 * before any search.
 */
package au.com.dalvetra.utils;

public class ByteArrayKMP {

  private byte[] pattern_;
  private int[] next_;

  public ByteArrayKMP() {
  }

  public ByteArrayKMP( byte[] pattern_ ) {
    setPattern(pattern_);
  }

  public void setPattern( byte[] pattern ) {
    this.pattern_ = pattern.clone();
    this.next_ = new int[this.pattern_.length];
    // next_[i] is the length of the longest proper prefix of the first i bytes that is also their
    // suffix, with -1 at the start; "abab" gives [-1,0,0,1].
    next_[ 0 ] = -1;

    final int len = next_.length - 1;
    for ( int i = 0, k = -1; i < len; ) {
      while ( k >= 0 && pattern_[ i ] != pattern_[ k ] ) {
        k = next_[ k ];
      }
      next_[ ++i ] = ++k;
    }
  }

  public int search( byte[] dataToSearch, int begin, int length ) {
    if ( dataToSearch == null || dataToSearch.length == 0 ) {
      return -1;
    }
    if ( begin + length > dataToSearch.length ) {
      throw new IllegalArgumentException( "Invalid range" );
    }
    int i, k, len;

    len = begin + length;
    for ( i = begin, k = 0; k < next_.length && i < len; i++, k++ ) {
      while ( k >= 0 && dataToSearch[ i ] != pattern_[ k ] ) {
        k = next_[ k ];
      }
    }
    // k reaching the pattern length means a full match that ends just before i; pattern "ab" in
    // "xab" stops at i=3 and returns 1.
    return k == next_.length ? i - next_.length : -1;
  }

  public int search( byte[] dataToSearch, int begin ) {
    return search( dataToSearch, begin, dataToSearch.length - begin );
  }

  public int search( byte[] dataToSearch ) {
    return search( dataToSearch, 0 );
  }
}
