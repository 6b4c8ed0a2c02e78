/*
 * Value holder for a QuickAction entry: id and title are fixed at construction, and addChildView
 * collects the views that show it, in order.
 */
package au.com.dalvetra.android.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a QuickAction: its id, title and the views that show it.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private List<View> childViews = new ArrayList<View>();

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public void addChildView(View view) {
		childViews.add(view);
	}
}
