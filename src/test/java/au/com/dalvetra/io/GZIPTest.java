package au.com.dalvetra.io;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class GZIPTest {
  @Test
  public void compressedBytesInflateBackToTheInput() throws Exception {
    byte[] text = "Knowledge is power. Knowledge is power.".getBytes("UTF-8");
    byte[] compressed = GZIP.compress(text);
    assertArrayEquals(text, IO.readFileIntoBytes(new GZIPInputStream(new ByteArrayInputStream(compressed))));
  }
}
