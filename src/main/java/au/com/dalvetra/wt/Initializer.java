/*
 * Copies wiki article defaults from integer resources into static WikiArticle fields, and hands
 * out the app-wide Controller, creating it from the given context when needed.
 */
package au.com.dalvetra.wt;

import android.content.Context;

import au.com.dalvetra.wiki.wiki.WikiArticle;

public class Initializer {

	public Initializer(Controller controller) {

		// wiki article defaults
		WikiArticle.version = controller.getContext().getResources().getInteger(R.integer.wiki_article_version);
		WikiArticle.defaultMode = controller.getContext().getResources().getInteger(R.integer.wiki_article_default_mode);
	}

	public static Controller intializeController(Context context) {

		// Also reinitializes when an instance exists but has no context.
		if (WikieTalkieApp.getInstance() == null || WikieTalkieApp.getInstance().getContext() == null) {
			WikieTalkieApp.initializeInstance(context);
		}
		return WikieTalkieApp.getInstance();
	}
}
