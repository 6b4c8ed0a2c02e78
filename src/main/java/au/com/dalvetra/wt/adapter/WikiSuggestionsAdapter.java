/*
 * Supplies title suggestions for a search box as an ArrayAdapter. Typing reaches
 * WikiSuggestionFilter, whose performFiltering starts a SuggestionTask; the task calls the
 * controller's openSearch in the background and hands the results to a Handler, which replaces or
 * extends the adapter's entries and refreshes the view. Because the lookup is asynchronous, each
 * filter pass reports the items of an earlier lookup, not the one it has just started.
 * keepOriginal keeps old entries and drops ones equal to the current query, and hasToBeBestMatch
 * is passed on to openSearch.
 */
package au.com.dalvetra.wt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import au.com.dalvetra.android.AndroidUtils;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.Initializer;
import au.com.dalvetra.wt.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes"})
public class WikiSuggestionsAdapter<T> extends ArrayAdapter<T> implements Filterable, View.OnClickListener {
	public final static String LOG_TAG = WikiSuggestionsAdapter.class.getSimpleName();

    public interface CompletionListener {
    	public void onSearch(String query, int status_code);
    }

    private Controller controller;
    private CompletionListener listener;
    private Handler handler;
    private Filter filter;
    private boolean hasToBeBestMatch;
	private boolean keepOriginal;
	// Last hint given to checkSuggestions; the handler removes entries equal to it when old items
	// are kept.
	private CharSequence currentSearch;
	
	public WikiSuggestionsAdapter(Controller ctrl) {
		this(ctrl, R.layout.simple_dropdown_item_1line);
	}
	
	public WikiSuggestionsAdapter(Controller ctrl, final int resId) {
		super(ctrl.getContext(), resId);
		this.controller = ctrl;
		init();
	}
	
	// The controller, which checkSuggestions and SuggestionTask read, is the app's for the context.
	public WikiSuggestionsAdapter(Context context, final int resId) {
		super(context, resId);
		this.controller = Initializer.intializeController(context);
		init();
	}
	public WikiSuggestionsAdapter(Context context, final int resId, CompletionListener listener) {
		super(context, resId);
		this.controller = Initializer.intializeController(context);
		this.listener = listener;
		filter = new WikiSuggestionFilter();
        
		init();
	}
	
	private void init() {
		hasToBeBestMatch = true;
		keepOriginal = false;
		// Starts empty so performFiltering can read its size before any lookup finishes.
		items = new ArrayList<T>();
		
		createMessageHandler();
	}
	
	/**
	 * Creates the handler that updates the list with new suggestions
	 */
	@SuppressLint("NewApi")
	public void createMessageHandler() {
		// Built on the constructing thread, so that thread needs a Looper, normally the main
		// thread; all list changes then happen there.
		handler = new Handler
    	(){

			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					
					@SuppressWarnings("unchecked")
					List<T> newItems = (List<T>) msg.obj;
					
					// Without keepOriginal the adapter is cleared even when the new list is empty;
					// with it, old entries stay and new ones are appended.
					if(!keepOriginal) {
						clear();
					}
					
					// valid response
					if(newItems.size()  > 0){
						// first to refresh the list
						if(keepOriginal) {
							removeRedudantItem(items, currentSearch.toString());
							removeRedudantItem(newItems, currentSearch.toString());
						}
						
						// items now holds the latest result list, which the next performFiltering
						// reports.
						items = newItems;
						
						// only update the data when there is a valid result
						if(AndroidUtils.getAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB) {
							addAll(items);
						}
						else {
							for(T item : items) {
								WikiSuggestionsAdapter.this.add(item);
							}
						}
					} 
					else { // No valid result
						Log.d(LOG_TAG, "we do something here");
					}	

					// update the list view
					notifyDataSetChanged();
				}			
				super.handleMessage(msg);
			}
    		
    	};

	}
	
	private void removeRedudantItem(List<T> newItems, String firstString) {
		// List.remove(Object) matches by equals and drops only the first entry equal to the query
		// string.
		if(newItems.size() > 0 && firstString != null && newItems.contains(firstString)) {
			newItems.remove(firstString);
		}
	}
	
	public void addCompletionListener(CompletionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View view) {
	}
	
	private List<T> items;

	// Returns null unless the listener constructor or createNewFilter has made a filter.
	@Override
	public Filter getFilter() {
		return filter;
	}
	
	public void createNewFilter() {
		filter = new WikiSuggestionFilter();
	}
	
	public void checkSuggestions(CharSequence hint) {
		checkSuggestions(hint, controller.getSettings().getTargetDomain());
	}

	// Null or blank hints start no lookup; a null hint also leaves currentSearch unchanged, while
	// a blank one still replaces it.
	public void checkSuggestions(CharSequence hint, String domain) {
		if (hint != null) {
			currentSearch = hint;

			if (hint != null && hint.toString().trim().length() > 0) {
				// A new task per call; earlier tasks are not cancelled, so each one that finishes
				// sends its results to the handler.
				SuggestionTask task = new SuggestionTask(domain);
				task.execute(hint);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	class SuggestionTask extends AsyncTask<CharSequence, Void, List<WikiSearch>> {
		private String domain;
		
		public SuggestionTask() {
			this(null);
		}

		public SuggestionTask(String domain) {
			super();
			this.domain = domain;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<WikiSearch> doInBackground(CharSequence... params) {
			// names the background worker
			Thread.currentThread().setName("SuggestionTask");
			String query = params[0].toString();
			return controller.openSearch(query, domain, hasToBeBestMatch);
		}

		@Override
		protected void onPostExecute(List<WikiSearch> results) {
			// onPostExecute runs on the main thread and passes the results through the handler
			// instead of changing the list here.
			Message msg = Message.obtain();
			msg.what = 99;
			msg.obj = results;
			
			handler.sendMessage(msg);
		}
	}
	
	public void setHasToBeMatch(boolean hasToBeMatch) {
		this.hasToBeBestMatch = hasToBeMatch;
	}
	
	public void setKeepOldItems(boolean keepOldItems) {
		this.keepOriginal = keepOldItems;
	}
	
	/**
	 * Filter to watch changes in the EditText
	 */
    public class WikiSuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence incomingKey) {
            FilterResults results = new FilterResults();
          
            if (incomingKey != null && incomingKey.length() != 0) {	// fire search if the keyword is not empty
                if(Character.UnicodeBlock.of(incomingKey.charAt(0)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                		!TextUtils.isEmpty(incomingKey)) {
                	// Starts a lookup and reports the current items at once; this lookup's results
                	// arrive later through the handler.
                	checkSuggestions(incomingKey);
                	// one read of the list that the handler replaces on the main thread
                	List<T> current = items;
                	results.count = current.size();
                	results.values = current;
                }
                else {
                    results.count = 0;
                    results.values = null;
                }
            } 
            else {
                results.count = 0;
                results.values = null;
            }

            return results;
        }

        @SuppressLint("NewApi")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	// A count above zero refreshes the view; an empty or null result invalidates it.
        	if (results != null && results.count > 0) {
	        	notifyDataSetChanged();
            }
            else {
            	notifyDataSetInvalidated();
            }
        }
    }
}
