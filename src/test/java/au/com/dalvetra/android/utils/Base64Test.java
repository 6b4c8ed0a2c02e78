/*
 * Requires Base64.decode to reject malformed input with the checked Base64DecoderException.
 */
package au.com.dalvetra.android.utils;

import org.junit.Test;

public class Base64Test {
  @Test(expected = Base64DecoderException.class)
  public void badInputIsRefusedWithACheckedError() throws Exception {
    Base64.decode("YXZhd");
  }
}
