package au.com.dalvetra.utils;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class UrlCodeTest {
  @Test
  public void encodesSpacesReservedAndNonAsciiBytesAndDecodesThemBack() {
    byte[] text = "Café au/lait ~x".getBytes( StandardCharsets.UTF_8 );
    String encoded = new String( UrlCode.encode( text ), StandardCharsets.US_ASCII );
    assertEquals( "Caf%c3%a9+au%2flait+~x", encoded );
    assertEquals( "Café au/lait ~x", new String( UrlCode.decode( "Caf%C3%A9+au%2Flait+~x".getBytes() ), StandardCharsets.UTF_8 ) );
  }

  @Test
  public void truncatedEscapeDropsThePercentSign() {
    assertEquals( "a2", new String( UrlCode.decode( "a%2".getBytes() ) ) );
  }
}
