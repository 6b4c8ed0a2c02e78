/*
 * Assembles a tweet's text from a body buffer, an optional URL and a shared signature, trimming
 * the body so that the total fits the 140-character limit.
 */
package au.com.dalvetra.sn.twitter;

import au.com.dalvetra.sn.Status;

/**
 * A tweet's text: the buffer, then the URL, then the signature, within the length limit.
 */
public class Tweet implements Status {
	private static final int MAX_LENGTH = 140;

	/**
	 * Static, so one signature is shared by every tweet; it counts against the limit only through
	 * preOccupy.
	 */
	protected static String signature = "";

	protected StringBuffer buffer = new StringBuffer();

	private int occupied;
	private String url = "";
	private int minLength;

	public static void setSignature(String signature) {
		Tweet.signature = signature;
	}

	/**
	 * Reserves characters of the limit, e.g. for the signature.
	 */
	protected void preOccupy(int length) {
		occupied += length;
	}

	/**
	 * Puts the URL after the text; with toFit the text is cut to leave room for it, keeping its
	 * first minLength characters.
	 */
	protected void appendUrl(String url, boolean toFit, int minLength) {
		this.url = " " + url;
		this.minLength = minLength;
		if (toFit)
			shrinkToFit(buffer.length() + this.url.length() + occupied - MAX_LENGTH);
	}

	public String getText() {
		return buffer + url + signature;
	}

	/**
	 * Cuts the text before the URL, ending it with an ellipsis.
	 */
	public void shrinkToFit(int charactersRemoved) {
		int length = Math.max(buffer.length() - charactersRemoved - 1, minLength);
		// Nothing is cut when there is no overflow or when minLength already covers the whole
		// body.
		if (charactersRemoved > 0 && length < buffer.length()) {
			buffer.setLength(length);
			buffer.append('\u2026');
		}
	}
}
