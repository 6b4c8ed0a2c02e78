/*
 * Wraps the inflated popup layout in a PopupWindow sized to its content; added item views go into
 * the quickaction_tracks container, and show drops it below the anchor.
 */
package au.com.dalvetra.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import au.com.dalvetra.android.R;

/**
 * A popup menu shown below an anchor view. Its items are those of the popup layout and those
 * added.
 */
public class QuickAction extends PopupWindow {

	private View root;
	private ViewGroup tracks;

	public QuickAction(Context context) {
		super(context);
		root = LayoutInflater.from(context).inflate(R.layout.popup, null);
		tracks = (ViewGroup) root.findViewById(R.id.quickaction_tracks);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes key input, such as back to dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * Looks up views in the popup's content layout.
	 */
	public View findViewById(int id) {
		return root.findViewById(id);
	}

	public void addActionItem(ActionItem item, View view) {
		tracks.addView(view);
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
