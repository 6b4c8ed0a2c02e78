/*
 * Decodes Base64 in the platform's default mode and turns its unchecked IllegalArgumentException
 * into a checked exception.
 */
package au.com.dalvetra.android.utils;

/**
 * Base64 decoding with a checked error
 */
public class Base64 {
  public static byte[] decode(String text) throws Base64DecoderException {
    try {
      return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      throw new Base64DecoderException(e.getMessage());
    }
  }
}
