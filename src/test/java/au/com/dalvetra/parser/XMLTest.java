/*
 * Checks XML.unXMLify2: named, decimal and hexadecimal entities are decoded, while ampersands that
 * start no known entity stay as written.
 */
package au.com.dalvetra.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLTest {
  @Test
  public void decodesNamedAndNumericEntitiesAndKeepsStrayAmpersands() {
    assertEquals("\"Tom & Jerry\" <b>'s</b> é é", XML.unXMLify2("&quot;Tom &amp; Jerry&quot; &lt;b&gt;&apos;s&lt;/b&gt; &#233; &#xE9;"));
    assertEquals("R&D; a & b &bogus;", XML.unXMLify2("R&D; a & b &bogus;"));
  }
}
