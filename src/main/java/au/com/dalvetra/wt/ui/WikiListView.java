/*
 * Hosts a list of wiki results and turns a tap on an item into a controller search. Every display
 * overload ends in one method that records a from value, builds an adapter when none is given and
 * empties the list's previous adapter. That method then installs the new adapter and registers
 * this view as the click listener only if the list has none. onItemClick later passes the stored
 * from value to the controller and picks the search call by the type of the tapped item.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalvetra.android.utils.ListViewItemAdapter;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.adapter.ImageTextListViewAdapter;
import au.com.dalvetra.wt.adapter.WikiSuggestionsAdapter;

import java.util.ArrayList;

public class WikiListView extends ViewContainerWithProgressBar implements AdapterView.OnItemClickListener {
    protected Controller controller;
    protected ListView list;
    /**
     * From value of the most recent display call; one value is shared by every list this view has
     * displayed, since display can target other ListViews.
     */
    private int fromType = 0;
    protected ListViewItemAdapter<?> adapter;

    public WikiListView(Context context) {
        super(context);
    }

    public WikiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public WikiListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListViewItemAdapter<?> getAdapter() {
        return adapter;
    }

    public void setupComponents(Controller controller) {
        this.controller = controller;
    }

    /**
     * True for an empty list, or when the last item is visible and its bottom is within the list's
     * height. With 10 items, first visible 4 and last visible 9, child 9 - 4 = 5 is the last row
     * to check; any other last visible position means items are cut off.
     */
    public static boolean doesItemsFitInScreen(ListView list) {
        boolean ret = true;

        if (list.getChildCount() != 0) {
            int lastVisibleItem = list.getLastVisiblePosition();

            // child views are indexed from the first visible position
            if (!(lastVisibleItem == list.getCount() - 1 &&
                    list.getChildAt(lastVisibleItem - list.getFirstVisiblePosition()).getBottom() <= list.getHeight())) {
                ret = false;
            }
        }

        return ret;
    }

    public boolean doesItemsFitInScreen() {
        return WikiListView.doesItemsFitInScreen(list);
    }

    public void display(ListViewItemAdapter<?> baseAdapter, ArrayList<WikiPage> list, int from) {
        display(this.list, baseAdapter, controller, list, true, from);
    }

    public void display(ListView list, Controller con, ArrayList<WikiPage> pages, int from) {
        display(list, con, pages, false, from);
    }

    public void display(ListView list, Controller con, ArrayList<WikiPage> pages, boolean hideImageViewWhenImageUnavaiable, int from) {
        ListViewItemAdapter<?> adapter = new ImageTextListViewAdapter(con, pages, hideImageViewWhenImageUnavaiable);
        display(list, adapter, con, pages, hideImageViewWhenImageUnavaiable, from);
    }

    public void display(ListView list, ListViewItemAdapter<?> adapter, Controller con, ArrayList<WikiPage> pages, boolean hideImageViewWhenImageUnavaiable, int from) {
        this.fromType = from;

        if (adapter == null) {
            // From values 1 and 4 get a plain list adapter; every other value gets the
            // image-and-text adapter.
            if (from == 1 || from == 4) {
                adapter = new ListViewItemAdapter<WikiPage>(pages);
            } else {
                adapter = new ImageTextListViewAdapter(con, pages, hideImageViewWhenImageUnavaiable);
            }
        }

        // Of the previous adapters, only ListViewItemAdapter and WikiSuggestionsAdapter are
        // emptied before the new one replaces them.
        if (list.getAdapter() != null) {
            if (list.getAdapter() instanceof ListViewItemAdapter) {
                ListViewItemAdapter<?> la = (ListViewItemAdapter<?>) list.getAdapter();
                la.clear();
            } else if (list.getAdapter() instanceof WikiSuggestionsAdapter) {
                WikiSuggestionsAdapter<?> la = (WikiSuggestionsAdapter<?>) list.getAdapter();
                la.clear();
            } else {
                BaseAdapter ba = (BaseAdapter) list.getAdapter();
            }
        }

        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // A listener set elsewhere is kept; otherwise this view handles clicks using fromType.
        if (list.getOnItemClickListener() == null) {
            list.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> list, View v, int position, long id) {
        Object obj = list.getAdapter().getItem(position);

        if (obj instanceof WikiPage) {
            WikiPage page = (WikiPage) obj;
            controller.search(page, fromType, false);
        } else if (obj instanceof WikiSearch) {
            WikiSearch s = (WikiSearch) obj;
            controller.search(s.getTitle(), s.getDomain(), 6, false);
        } else {
            if (v != null && v instanceof TextView) {
                TextView tv = (TextView) v;
                String s = tv.getText().toString();
                controller.search(s, fromType, controller.getSettings().isCrosslinkOn());
            } else {
                controller.search(obj.toString(), fromType, controller.getSettings().isCrosslinkOn());
            }
        }
    }
}
