/*
 * Finds its list in the inflated layout and adds a no-results header at index 1 of this view.
 * displayed records whether any search has been shown, so the header stays hidden before the first
 * search.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wt.R;
import au.com.dalvetra.wt.adapter.SearchResultAdapter;

/**
 * The Results tab: the wiki's full-text search hits for the query, with their snippets. The header
 * tells when a search found nothing.
 */
public class SearchResultView extends WikiListView {
    private TextView header;
    private boolean displayed;

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        list = (ListView) findViewById(R.id.lv_any_list);
        header = new TextView(getContext());
        header.setText(R.string.no_results);
        header.setVisibility(GONE);
        // Index 1 places the header right after the view's first child.
        addView(header, 1);
    }

    public void setSearchResultHeaderVisibility() {
        // E.g. after a search with no hits, displayed is true and the count is 0, giving VISIBLE.
        // Before any search it stays GONE. It must be called again whenever the list's contents
        // change.
        header.setVisibility(displayed && list.getCount() == 0 ? VISIBLE : GONE);
    }

    public void display(Request request) {
        displayed = true;
        // A new adapter is built for each request, with the query passed along with the results.
        display(list, new SearchResultAdapter(R.layout.search_result_item, request.getResults(), controller,
                request.getQuery()), controller, null, false, 6);
    }
}
