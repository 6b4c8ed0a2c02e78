/*
 * A one-line search box whose focus and text drive the suggestion panel. Gaining focus, or typing
 * while focused, shows the history or the suggestions. Losing focus hides the panel unless a
 * one-time keep flag was set. Every focus change is reported to the controller and the UI.
 * setupComponents must run before the box can gain focus, since those paths use the controller.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

/**
 * The search box. While it has focus the suggestion view shows: the history for an empty box,
 * else the wiki's suggestions for the text.
 */
public class SearchInputView extends EditText {
    private Controller controller;
    /**
     * One-shot flag: it is reset on the next loss of focus, whether or not it was used.
     */
    private boolean keepShowingSuggestionView;

    public SearchInputView(Context context) {
        super(context);
        setHint(R.string.search_hint);
        setSingleLine();
        // The keyboard shows a search key; the editor action it sends is handled by SearchView.
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    public void setupComponents(Controller controller) {
        this.controller = controller;
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Keeps the suggestions on screen when the box next loses focus.
     */
    public void setKeepShowingSuggestionViewEvenLosingFocus(boolean keep) {
        keepShowingSuggestionView = keep;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        controller.getUi().onSearchInputFocusStatus(focused);
        if (focused) {
            controller.onSearchInputFocused();
            // Showing at once on focus gives the history for an empty box without waiting for a
            // keystroke.
            showSuggestions(getText());
        } else {
            controller.onSearchInputFocusEscaped();
            if (!keepShowingSuggestionView) {
                controller.getUi().setSuggestionViewVisibility(false);
            }
            // E.g. if the flag is set and focus is lost, the panel stays this time; the following
            // loss hides it.
            keepShowingSuggestionView = false;
        }
    }

    /**
     * Only typing shows suggestions, not text set while the box is not in use.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (hasFocus()) {
            showSuggestions(text);
        }
    }

    private void showSuggestions(CharSequence text) {
        // Blank text such as "  " counts as empty and shows the history.
        if (text.toString().trim().length() == 0) {
            controller.displayHistory();
        } else {
            controller.getUi().getMainView().getSuggestionView().showSuggestions(text);
        }
    }
}
