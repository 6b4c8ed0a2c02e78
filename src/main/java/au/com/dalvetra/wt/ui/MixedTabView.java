/*
 * Tab host that switches one screen area between search results, recommendations and history. The
 * results tab is added when inflation finishes, the history tab in setupComponents, and the
 * recommendations tab only when displayFeed gets a non-empty feed. A tab change calls the matching
 * show method, which makes one view visible, hides the other two and selects the tab. Because
 * MyTabHost.addTab posts its work, a tab exists only after the UI thread runs that posted task.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

import java.util.ArrayList;

public class MixedTabView extends MyTabHost {
	private static final String TAB_TAG_SEARCH_RESULTS = "results";
	private static final String TAB_TAG_RECOMMENDATIONS = "recommendations";
	private static final String TAB_TAG_HISTORY = "history";
	
	private SearchResultView searchResultView;
	private RecommendationView recommendationView;
	private HistoryView historyView;
	private Controller controller;
	
	public MixedTabView(Context context) {
		super(context);
	}

	public MixedTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();		
		
		searchResultView = (SearchResultView) findViewById(R.id.search_result_view);
		recommendationView = (RecommendationView) findViewById(R.id.recommendation_view);
		historyView = (HistoryView) findViewById(R.id.drawer_left_history);
		
		// TabHost needs setup before any tab is added, and the results tab is added right after.
		setup();
			
		addTab(TAB_TAG_SEARCH_RESULTS, R.id.lv_any_list, R.string.results);

		setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(TAB_TAG_SEARCH_RESULTS)) {
					showSearchResults();
				} else if (tabId.equals(TAB_TAG_HISTORY)) {
					// The history view is loaded on first selection, here on the UI thread; the
					// history reads its cached pages off it, and showHistory does not wait for that.
					if (!historyView.hasLoaded()) {
						historyView.load(controller);
					}
					
					showHistory();
				} else if (tabId.equals(TAB_TAG_RECOMMENDATIONS)) {
					showRecommendations();
				}
			}
		});
		
	}

	public void setupComponents(Controller controller) {
		// The history view's load reads this field, so setupComponents must run before the
		// history tab is selected.
		this.controller = controller;
		recommendationView.setupComponents(controller);
		historyView.setupComponents(controller);
		searchResultView.setupComponents(controller);
		
		addHistoryView();
		initializeSearchResultTab();		
		
		// When both the history and the settings have caching enabled, the history view starts
		// hidden.
		if (controller.getHistory().isCacheEnabled() && controller.getSettings().isCacheEnabled()) {
			hideHistoryView();
		}
	}

	private void initializeSearchResultTab() {
		searchResultView.hideProgressBar();
	}	
	
	private void addHistoryView() {
		addTab(TAB_TAG_HISTORY, R.id.left_drawer_search_history, R.string.history);
	}
	
	private void addTabRecommendations() {
		addTab(TAB_TAG_RECOMMENDATIONS, R.id.recommendation_view, R.string.recommendation);
	}
	
	public void showHistory() {
		historyView.hideProgressBar();
		historyView.setHistoryHeaderVisibility();
		historyView.show();
		
		recommendationView.setVisibility(View.GONE);
		searchResultView.setVisibility(View.GONE);
		this.setCurrentTab(TAB_TAG_HISTORY);
	}

	public void showSearchResults() {
		hideHistoryView();		
		searchResultView.setSearchResultHeaderVisibility();
		
		recommendationView.setVisibility(View.GONE);
		
		searchResultView.setVisibility(View.VISIBLE);
		
		setCurrentTab(TAB_TAG_SEARCH_RESULTS);
	}	
	
	public void showRecommendations() {
		// Without a recommendations tab, a request for recommendations falls back to the search
		// results.
		if (!hasTab(TAB_TAG_RECOMMENDATIONS)) {
			showSearchResults();
		}
		else {
			hideHistoryView();		
			searchResultView.setVisibility(View.GONE);		

			recommendationView.setVisibility(View.VISIBLE);
			
			setCurrentTab(TAB_TAG_RECOMMENDATIONS);
		}
	}
	
	public void showHistoryTab() {
		// Only the tab's indicator in the tab widget changes; the history view itself is left as
		// it is.
		getTabWidget().getChildAt(this.getTabIndex(TAB_TAG_HISTORY)).setVisibility(View.VISIBLE);
	}
	
	public void hideHistoryTab() {
		getTabWidget().getChildAt(this.getTabIndex(TAB_TAG_HISTORY)).setVisibility(View.GONE);
	}
	
	public void hideHistoryView() {
		historyView.hide();
	}

	public void displayFeed(int feedType, ArrayList<WikiPage> feedList) {
		// An empty feed adds no tab and changes nothing. Otherwise the tab is queued, filled and
		// selected; the posted task in addTab selects it again once it exists.
		if(feedList.size() != 0) {
			addTabRecommendations();
			recommendationView.displayFeed(controller, feedType, feedList);
			this.setCurrentTab(TAB_TAG_RECOMMENDATIONS);
		}
	}
	
	public SearchResultView getSearchResultView() {
		return searchResultView;
	}

	public void displaySearchResult(Request request) {
		// The results view is filled before it is shown, so its header visibility reflects the new
		// request.
		searchResultView.display(request);
		showSearchResults();
	}
}
