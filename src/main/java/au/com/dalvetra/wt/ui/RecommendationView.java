/*
 * A list built in code and filled with feed pages through WikiListView's shared display.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;

import java.util.ArrayList;

/**
 * The Recommendations tab: the featured pages, or random ones, with their thumbnails.
 */
public class RecommendationView extends WikiListView {

    public RecommendationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is created here, not found in the layout, and fills this view. It exists only
        // after inflation finishes, so displayFeed must be called later.
        list = new ListView(getContext());
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A tap opens the page with the feed type as its request type.
     */
    public void displayFeed(Controller controller, int feedType, ArrayList<WikiPage> pages) {
        display(list, controller, pages, false, feedType);
    }
}
