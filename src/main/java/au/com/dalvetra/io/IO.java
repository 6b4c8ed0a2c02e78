/*
 * Copies a stream into a byte array 8 KB at a time.
 */
package au.com.dalvetra.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers
 */
public class IO {
  /**
   * Read a whole stream into bytes
   */
  public static byte[] readFileIntoBytes(InputStream is) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int count;
    // read returns -1 only at end of stream; the stream stays open for the caller to close.
    while ((count = is.read(buffer)) != -1) {
      out.write(buffer, 0, count);
    }
    return out.toByteArray();
  }
}
