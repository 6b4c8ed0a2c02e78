package au.com.dalvetra.web;

public class UrlUtils {
  public static String extractDomain( String url ) {
    String domain = "";
    int pos = 0;
    
    int tmpPos = url.indexOf( "://" );
    if (tmpPos > -1) {
      pos = tmpPos + 3;
    }
    
    tmpPos = url.indexOf( '.', pos );
    if (tmpPos > -1) {
      domain = url.substring( pos, tmpPos );
    }
    
    return domain;
  }

}
