package au.com.dalvetra.wt.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.dalvetra.android.utils.ListViewItemAdapter;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

import java.util.List;

public class SearchResultAdapter extends ListViewItemAdapter<WikiSearch> {

	private Controller controller;
	private String query;
	
	public SearchResultAdapter(int resource, List<WikiSearch> objects, Controller controller, String searchKey) {
		super(resource, objects);
		this.controller = controller;
		this.query = searchKey;
	}
	
	public void setController(Controller ctrl) {
		this.controller = ctrl;
	}
	
	//TODO improve efficiency of the adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		
		// if empty
		if(position >= items.size()) {
			// Positions past the end of the items get only the base cell, with no snippet.
			v = super.getView(position, convertView, parent);
		}
		else {
			v = super.getView(position, convertView, parent);
			final TextView tvSnippet = (TextView) v.findViewById(R.id.tv_snippet);
			final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.snippet_progress_bar);
			
			// keep the item for the posted runnable
			final WikiSearch ws = items.get(position);
			
			// Fill in the snippet later on the view's message queue
			v.post(new Runnable() {
				@Override
				public void run() {
					// View.post runs this on the UI thread, so the snippet fetch below runs there
					// as well.
					String snippetHtml = null;
					// Use the stored snippet if there is one
					if(ws.getSnippetHtml()!=null && ws.getSnippetHtml().length()>0) {
						snippetHtml = ws.getSnippetHtml();
					}
					else {
						// Try to fetch it from wiki.
						snippetHtml = controller.getSearchResultSnippet(ws, query);
						// Stored on the item so later rebinds of the same row skip the fetch.
						ws.setSnippetHtml(snippetHtml);
					}
					
					tvSnippet.setText(Html.fromHtml(snippetHtml));
					progressBar.setVisibility(View.GONE);
					tvSnippet.setVisibility(View.VISIBLE);
				}
			});
		}
		
		return v;
	}
}
