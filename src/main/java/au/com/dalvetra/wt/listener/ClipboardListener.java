/*
 * Reads and writes plain clipboard text through the legacy text ClipboardManager fetched from the
 * given Context, and the Context constructor also records the text present at creation.
 */
package au.com.dalvetra.wt.listener;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardListener {
	
	private ClipboardManager clipBoard;

	private CharSequence oldText;

	/**
	 * Fetches no manager, so a subclass using this constructor overrides every method that touches
	 * clipBoard.
	 */
	public ClipboardListener() {
    }
	
	public ClipboardListener(Context context) {
		clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		oldText = clipBoard.getText();
	}

	public CharSequence getClipboardtext() {
		return clipBoard.getText();
	}

	public void clearClipboard() {
		clipBoard.setText("");
	}

	public void setText(String articleUrl) {
		clipBoard.setText(articleUrl);
	}

}
