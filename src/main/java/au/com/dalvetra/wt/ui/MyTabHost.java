/*
 * TabHost that keeps its own map from tab tag to tab index, so each tag is added only once and can
 * be looked up later.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import au.com.dalvetra.wt.R;

import java.util.HashMap;

public class MyTabHost extends TabHost {
	private HashMap<String, Integer> tabSet;
	
	public MyTabHost(Context context) {
		super(context);
		init();
	}
	
	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		tabSet = new HashMap<String, Integer>();
	}
	
	/**
	 * Left empty so that TabHost's own handling of touch mode changes does not run.
	 */
	@Override 
	public void onTouchModeChanged(boolean isInTouchMode) { 
	}  
	
	public void setCurrentTab(String tagName) {
		// Does nothing while no tab is current or when the tag is already selected.
		if (this.getCurrentTabTag() != null && !this.getCurrentTabTag().equals(tagName)) {
			setCurrentTabByTag(tagName);
		}
	}
	
	public void addTab(final String tagName, final int contentResId, final int strResId) {
		// Runs later on the UI thread, so hasTab stays false for this tag until then. A tag
		// already present is not added again but is still selected.
		post(new Runnable() {
			@Override
			public void run() {
				if (!hasTab(tagName)) {
					TabHost.TabSpec spec = newTabSpec(tagName);
					spec.setContent(contentResId);
					spec.setIndicator(getContext().getResources().getString(strResId));
					addTab(spec);
					// The new tab is the last child, so the third tab added gets index 2.
					tabSet.put(tagName, getTabWidget().getChildCount()-1);

					if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
						int heightValue = 36; //Dp
						
						View v = getTabWidget().getChildAt(getTabIndex(tagName));
						if (v != null) {
							// On non-tablet screens the indicator is 36 dp tall; at density 2.0
							// that is 72 px.
							v.getLayoutParams().height = (int) (heightValue * getContext().getResources().getDisplayMetrics().density);
						}
					}
				}				
				
				setCurrentTabByTag(tagName);
			}
		});		
	}
	
	public int getTabIndex(String tag) {
		return hasTab(tag) ? tabSet.get(tag) : -1;
	}

	public synchronized boolean hasTab(String tag) {
		return tabSet.containsKey(tag);
	}
}
