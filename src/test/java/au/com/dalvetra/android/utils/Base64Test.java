package au.com.dalvetra.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {
  @Test
  public void decodesTextAndRefusesBadInput() throws Exception {
    assertEquals("avatar", new String(Base64.decode("YXZh\ndGFy"), "UTF-8"));
    try {
      Base64.decode("YXZhd");
      throw new AssertionError("bad Base64 was decoded");
    } catch (Base64DecoderException expected) {
    }
  }
}
