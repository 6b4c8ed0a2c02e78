/*
 * Replaces XML entities in one left-to-right pass, copying anything that decodeEntity can't
 * resolve unchanged.
 */
package au.com.dalvetra.parser;

/**
 * XML text helpers
 */
public class XML {
  /**
   * Turn the XML entities of a text (named and numeric) back into characters
   */
  public static String unXMLify2(String text) {
    StringBuilder sb = new StringBuilder(text.length());
    int pos = 0;
    while (pos < text.length()) {
      char ch = text.charAt(pos);
      int end = ch == '&' ? text.indexOf(';', pos) : -1;
      // Only an '&' with a later ';' is tried: "&#65;" gives "A", while "&foo;" and a lone "&" are
      // copied as they stand.
      String decoded = end > pos ? decodeEntity(text.substring(pos + 1, end)) : null;
      if (decoded == null) {
        sb.append(ch);
        pos++;
      } else {
        sb.append(decoded);
        // Scanning resumes after the ';', so decoded text isn't read again: "&amp;lt;" gives
        // "&lt;", not "<".
        pos = end + 1;
      }
    }
    return sb.toString();
  }

  private static String decodeEntity(String entity) {
    switch (entity) {
      case "amp": return "&";
      case "lt": return "<";
      case "gt": return ">";
      case "quot": return "\"";
      case "apos": return "'";
    }
    try {
      // Catching IllegalArgumentException covers both a bad number and a code point toChars
      // rejects.
      if (entity.startsWith("#x") || entity.startsWith("#X"))
        return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
      if (entity.startsWith("#"))
        return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
    } catch (IllegalArgumentException e) {
      // not an entity: kept as it is
    }
    return null;
  }
}
