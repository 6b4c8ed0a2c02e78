/*
 * Matches a two-letter language code against zh, ja and ko exactly, case-sensitive.
 */
package au.com.dalvetra.lang;

/**
 * Chinese, Japanese and Korean, the languages written without spaces between words
 */
public class CJK {
  public static boolean isCJKLangCode(String twoLetterCode) {
    return twoLetterCode.equals("zh") || twoLetterCode.equals("ja") || twoLetterCode.equals("ko");
  }
}
