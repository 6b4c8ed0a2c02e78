package au.com.dalvetra.utils;

/**
 * Simple utility class for URL encode/decode
 */
public class UrlCode {
  /**
   * Indexed by a nibble value 0..15 in toHex.
   */
  public final static byte[] HEX = {
      0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
      0x61, 0x62, 0x63, 0x64, 0x65, 0x66
  };

  /**
   * Convert a hex character into integer
   *
   * @param ch in bytes
   * @return equivalent integer of the byte in the range of 0x00 and 0x0f
   */
  public static byte fromHex( final byte ch ) {
    // Expects a hex digit. Letters are matched case-insensitively, so 'F' and 'f' both give 15.
    return ( byte ) ( Character.isDigit( ch ) ? ( ch - 0x30 )
        : ( Character.toLowerCase( ch ) - 0x61 + 10 ) );
  }

  /**
   * Convert an integer to hex based byte
   *
   * @param code any integer
   * @return the hex code of byte
   */
  public static byte toHex( final byte code ) {
    // Only the low four bits are used, so any byte maps into the table.
    return HEX[ code & 0x0F ];
  }

  /**
   * Encode a byte array to a URL string
   *
   * @param input data to encode
   * @return encoded byte array
   */
  public static byte[] encode( final byte[] input ) {
    // Each input byte expands to at most three output bytes. The buffer is trimmed to size
    // afterwards.
    byte[] buf = new byte[ input.length * 3 + 1 ];
    int count = 0;
    for ( int i = 0; i < input.length; ++i ) {
      byte c = input[ i ];

      // Negative bytes are never letters or digits here, so bytes at or above 0x80 are
      // percent-encoded.
      if ( Character.isLetterOrDigit( c )
          || '-' == c || '_' == c || '.' == c
          || '~' == c
          ) {
        buf[ count++ ] = c;
      } else if ( c == 0x20 ) {
        buf[ count++ ] = '+';
      } else {
        buf[ count++ ] = '%';
        // The shift sign-extends negative bytes, but toHex masks it back. For 0xC3, the shift
        // gives 0xFC and the output is the digit for 12.
        buf[ count++ ] = toHex( ( byte ) ( ( c ) >> 4 ) );
        buf[ count++ ] = toHex( ( byte ) ( c & 0x0F ) );
      }
    }
    byte[] ret = new byte[ count ];
    System.arraycopy( buf, 0, ret, 0, count );

    return ret;
  }

  /**
   * Decode a URL string to plain strings
   *
   * @param input encoded byte array
   * @return decoded byte array
   */
  public static byte[] decode( final byte[] input ) {
    // Decoding never lengthens the data, so an input-sized buffer is enough.
    byte[] buf = new byte[ input.length ];
    int count = 0;
    for ( int i = 0; i < input.length; ++i ) {
      byte c = input[ i ];
      if ( c == '%' ) {
        // Both following bytes must exist and be positive. Otherwise the '%' is dropped and those
        // bytes are copied as ordinary input.
        if ( ( i + 1 ) < input.length
            && input[ i + 1 ] > 0
            && ( i + 2 ) < input.length
            && input[ i + 2 ] > 0
            ) {
          // Example: "%2F" gives (2 << 4) | 15 = 0x2F.
          buf[ count++ ] = ( byte ) ( ( fromHex( input[ i + 1 ] ) << 4 ) |
              fromHex( input[ i + 2 ] ) );
          // Skips the two hex digits just consumed.
          i += 2;
        }
      } else if ( c == '+' ) {
        buf[ count++ ] = 0x20;
      } else {
        buf[ count++ ] = c;
      }
    }
    byte[] ret = new byte[ count ];
    System.arraycopy( buf, 0, ret, 0, count );

    return ret;
  }

}
