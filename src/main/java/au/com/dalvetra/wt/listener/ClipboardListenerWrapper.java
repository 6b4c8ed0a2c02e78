/*
 * Reimplements clipboard access on the ClipData API. Reads return the text of the primary clip's
 * first item, and writes store a plain-text clip under a fixed label. When registered as a
 * primary-clip listener, each change stores the current text in a static field that all instances
 * share.
 */
package au.com.dalvetra.wt.listener;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClipboardListenerWrapper extends ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {
    
    private final static String CLIPBOARD_LABEL = "ClipboardListener";
	
	private static CharSequence newText;
	private ClipboardManager manager;
    
    public ClipboardListenerWrapper(Context context) {
        manager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

	@Override
	public void onPrimaryClipChanged() {
        newText = getClipboardtext();
	}

	@Override
	public CharSequence getClipboardtext() {
	    // Stays null when the manager reports no primary clip.
	    CharSequence text = null;
	    
		if (manager.hasPrimaryClip())
		    text = manager.getPrimaryClip().getItemAt(0).getText();
		
		return text;
	}

	@Override
	public void clearClipboard() {
	}

	@Override
	public void setText(String articleUrl) {
        ClipData clip = ClipData.newPlainText(CLIPBOARD_LABEL, articleUrl);
        manager.setPrimaryClip(clip); 
	}
}
