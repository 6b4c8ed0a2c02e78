/*
 * Compresses a whole byte array in memory; closing the GZIP stream writes its trailer, so it must
 * come before toByteArray.
 */
package au.com.dalvetra.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of blobs
 */
public class GZIP {
  public static byte[] compress(byte[] bytes) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    GZIPOutputStream gzip = new GZIPOutputStream(out);
    gzip.write(bytes);
    gzip.close();
    return out.toByteArray();
  }
}
