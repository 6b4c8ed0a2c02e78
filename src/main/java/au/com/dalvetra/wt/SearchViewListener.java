/*
 * Runs the search button: non-blank input goes to the controller, then the field loses focus and
 * the keyboard hides.
 */
package au.com.dalvetra.wt;

import android.view.View;

import au.com.dalvetra.wt.ui.SearchInputView;

public class SearchViewListener implements View.OnClickListener {
	
	private Controller controller;	
	protected SearchInputView searchInputView;
	
	public SearchViewListener(Controller controller, SearchInputView searchInputView) {
		this.controller = controller;
		this.searchInputView = searchInputView;
	}
	
	public String getText() {
		return searchInputView.getText().toString();
	}

	public void onClick(View v) {
		String keywords = getText();
		// Whitespace-only input is ignored; other text is passed untrimmed.
		if (keywords.trim().length() > 0) {
			controller.search(keywords);
			searchInputView.clearFocus();
			// hide the soft input view
			searchInputView.hideSoftInput();
		}		
	}

}
