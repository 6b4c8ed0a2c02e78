/*
 * Performs HTTP GETs: fetch opens a connection, sends the shared user agent and an optional
 * If-Modified-Since, records the Last-Modified header on this instance and returns the whole body.
 * Read getLastModified after fetch on the same instance.
 */
package au.com.dalvetra.services;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import au.com.dalvetra.io.IO;

/**
 * HTTP GET with the process-wide user agent; a fetch can be made conditional with
 * If-Modified-Since and tells the Last-Modified time of what it got.
 */
public class Http {
  public static final String DEFAULT_USER_AGENT_MOBILE = "Mozilla/5.0 (Linux; U; Android 4.4; Mobile) WikieTalkie/1.0";

  /**
   * Static, so setUserAgent changes the header for every later request in the process.
   */
  private static String userAgent = DEFAULT_USER_AGENT_MOBILE;

  private long lastModified;

  public static void setUserAgent(String agent) {
    userAgent = agent;
  }

  /**
   * The body of a URL as text
   */
  public static String get(String url) throws IOException {
    // Decoded as UTF-8 whatever charset the server names.
    return new String(new Http().fetch(url, 0), "UTF-8");
  }

  /**
   * The body of a URL, or null when it is not modified since the given time (ms, 0 for always)
   */
  public byte[] fetch(String url, long ifModifiedSince) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setRequestProperty("User-Agent", userAgent);
      if (ifModifiedSince > 0)
        connection.setIfModifiedSince(ifModifiedSince);
      int responseCode = connection.getResponseCode();
      // Recorded before the status check, so a 304 also updates it; 0 when the header is missing.
      lastModified = connection.getLastModified();
      if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
        return null;
      if (responseCode >= 400)
        throw new IOException("HTTP " + responseCode + " for " + url);
      InputStream is = connection.getInputStream();
      try {
        return IO.readFileIntoBytes(is);
      } finally {
        is.close();
      }
    } finally {
      // Disconnects even when reading or the status check throws.
      connection.disconnect();
    }
  }

  public long getLastModified() {
    return lastModified;
  }
}
