/*
 * Pins Status.isStatusAcceptable to its bounds: 200 and the whole range 600 to 699 are accepted,
 * while 404, 599 and 700, just outside, are refused.
 */
package au.com.dalvetra.wiki;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StatusTest {
  @Test
  public void acceptsOkAndOtherPartFullOnly() {
    assertTrue( Status.isStatusAcceptable( 200 ) );
    assertTrue( Status.isStatusAcceptable( 600 ) );
    assertTrue( Status.isStatusAcceptable( 699 ) );
    assertFalse( Status.isStatusAcceptable( 700 ) );
    assertFalse( Status.isStatusAcceptable( 404 ) );
    assertFalse( Status.isStatusAcceptable( 599 ) );
  }
}
