/*
 * Shares one list between two sources: the history, set by other code, and the wiki's suggestions,
 * which showSuggestions switches the list to. Taps are handled by WikiListView's item click.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.adapter.WikiSuggestionsAdapter;

/**
 * Lists the wiki's suggestions for the text typed, or the history; a tap opens the page.
 */
public class SuggestionView extends WikiListView {
    private WikiSuggestionsAdapter<WikiSearch> suggestionsAdapter;

    public SuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        list = new ListView(getContext());
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Taps go to this view, through WikiListView's item click handler.
        list.setOnItemClickListener(this);
    }

    @Override
    public void setupComponents(Controller controller) {
        super.setupComponents(controller);
        // The adapter is created here because it needs the controller, so showSuggestions must not
        // run before this.
        suggestionsAdapter = new WikiSuggestionsAdapter<WikiSearch>(controller);
    }

    /**
     * Asks the wiki for suggestions; they fill the list when they arrive.
     */
    public void showSuggestions(CharSequence text) {
        // The adapter is set only when the list shows something else, such as the history, so
        // typing does not reset the list at every key.
        if (list.getAdapter() != suggestionsAdapter) {
            list.setAdapter(suggestionsAdapter);
        }
        suggestionsAdapter.checkSuggestions(text);
    }
}
