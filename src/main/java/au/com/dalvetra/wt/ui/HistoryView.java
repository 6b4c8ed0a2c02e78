/*
 * List view of visited pages, filled either from the controller's History by load or from a page
 * list passed to display. The loaded flag records that one of these has run; it drives the
 * header's visibility and lets the tab host load the history only once. A tapped page goes through
 * the inherited click handling and is then moved within the history adapter.
 */
package au.com.dalvetra.wt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalvetra.android.utils.ListViewItemAdapter;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.History;
import au.com.dalvetra.wt.R;

import java.util.ArrayList;

public class HistoryView extends WikiListView {
    private static final String LOG_TAG = "HistoryView";
    private boolean loaded;
    private TextView headerTextForHistory;

    public HistoryView(Context context) {
        super(context);
        init();
    }

    public HistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        loaded = false;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addContentView(R.layout.history_view);
        // The list and header come from the history_view layout added just above, so they can only
        // be found after addContentView.
        list = (ListView) findViewById(R.id.left_drawer_search_history);
        headerTextForHistory = (TextView) findViewById(R.id.tv_history_header);
    }

    public void setHistoryHeaderVisibility() {
        // The header shows only after loading and while the adapter is empty. Because loaded is
        // tested first, the adapter is not read before a load has set it.
        headerTextForHistory.setVisibility(loaded && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void display(Controller controller, ArrayList<WikiPage> pageList) {
        hideProgressBar();
        loaded = true;
        display(list, controller, pageList, false, 5);
    }

    public boolean hasLoaded() {
        return loaded;
    }

    /**
     * Any exception is logged. If the failure comes before loaded is set, hasLoaded stays false
     * and the next switch to the history tab tries again.
     */
    public void load(Controller controller) {
        try {
            History history = controller.getHistory();
            // The History object supplies both the adapter and the click listener; its loading
            // task starts only after both are in place.
            adapter = history.getAdapter();
            list.setAdapter(adapter);
            list.setOnItemClickListener(history);

            history.startHistoryLoadingTask();
            loaded = true;
            setHistoryHeaderVisibility();
        } catch (Exception e) {
            Log.e(LOG_TAG, "can't load the history", e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long row) {
        super.onItemClick(list, view, position, row);
        Object item = list.getAdapter().getItem(position);

        // Only a WikiPage in a ListViewItemAdapter is moved: it is removed, pushed back, and the
        // list is told to redraw.
        if (item instanceof WikiPage && list.getAdapter() instanceof ListViewItemAdapter<?>) {
            ListViewItemAdapter<WikiPage> lvtAdapter = (ListViewItemAdapter<WikiPage>) list.getAdapter();
            lvtAdapter.removeItem((WikiPage) item);
            lvtAdapter.pushItem((WikiPage) item);
            lvtAdapter.notifyDataSetChanged();
        }
    }
}
