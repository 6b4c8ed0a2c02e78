/*
 * Checks CJK.isCJKLangCode: the codes zh, ja and ko are accepted, while en and vi are not.
 */
package au.com.dalvetra.lang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CJKTest {
  @Test
  public void onlyChineseJapaneseAndKoreanAreCJK() {
    assertTrue(CJK.isCJKLangCode("zh") && CJK.isCJKLangCode("ja") && CJK.isCJKLangCode("ko"));
    assertFalse(CJK.isCJKLangCode("en") || CJK.isCJKLangCode("vi"));
  }
}
