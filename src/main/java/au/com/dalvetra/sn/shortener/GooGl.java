/*
 * Shortens a URL by posting it as JSON to the shortener API and reading the id field of the JSON
 * answer; any failure, from network to parsing, yields null.
 */
package au.com.dalvetra.sn.shortener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import au.com.dalvetra.io.IO;

/**
 * The goo.gl URL shortener; its API is at the setting (system property) sn.shortener.url.
 */
public class GooGl {
	/**
	 * The short URL, or null when the shortener can't be had.
	 */
	public static String getShortenedUrl(String longUrl) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("sn.shortener.url",
					"https://www.googleapis.com/urlshortener/v1/url")).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(new JSONObject().put("longUrl", longUrl).toString().getBytes("UTF-8"));
			out.close();
			// Body and answer are both UTF-8 JSON; enabling output makes the connection send a
			// POST.
			return new JSONObject(new String(IO.readFileIntoBytes(connection.getInputStream()), "UTF-8")).getString("id");
		} catch (Exception e) {
			return null;
		}
	}
}
