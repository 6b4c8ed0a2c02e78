/*
 * Builds the search bar in code. setupComponents adds the input box, taking the spare width, and a
 * search button, and routes both the button and the keyboard's editor action to one
 * SearchViewListener. It must run before any other method here, since they all use the box it
 * creates.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.SearchViewListener;

/**
 * The search bar: the search box and its button, which, like the keyboard's search key, searches
 * the text.
 */
public class SearchView extends LinearLayout {
    private SearchInputView searchInputView;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // so that the bar can take the focus off the box
        setFocusableInTouchMode(true);
    }

    public void setupComponents(Controller controller) {
        searchInputView = new SearchInputView(getContext());
        searchInputView.setupComponents(controller);
        // A width of 0 with weight 1 lets the box take all the width the button leaves.
        addView(searchInputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        final SearchViewListener listener = new SearchViewListener(controller, searchInputView);
        searchInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action runs the search, not only the search key. Returning true
                // marks the action as handled, so the keyboard's default response does not also
                // run.
                listener.onClick(v);
                return true;
            }
        });

        ImageButton searchButton = new ImageButton(getContext());
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setOnClickListener(listener);
        addView(searchButton);
    }

    public SearchInputView getSearchInputView() {
        return searchInputView;
    }

    /**
     * Takes the focus off the search box.
     */
    public void requestFocusForSearchButton() {
        // The bar takes the focus itself, so the box loses it and hides its suggestions unless
        // asked to keep them.
        requestFocus();
    }

    public void requestSearchInputViewFocus() {
        searchInputView.requestFocus();
    }

    public void setText(String text) {
        // If the box has focus, setting the text shows suggestions, just as typing does.
        searchInputView.setText(text);
    }
}
