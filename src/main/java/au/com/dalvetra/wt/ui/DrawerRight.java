/*
 * Right-hand drawer that lists a wiki page's language links and passes a tapped entry to the
 * controller. The header shows a loading message when inflation finishes. Later,
 * createOnLangLinkClickListener installs an adapter over the page's language list and a click
 * listener, and puts the link count in the header. The adapter and the listener share the items
 * field: the adapter's constructor sets it and the listener reads it by position.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalvetra.wiki.wiki.PageLang;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

import java.util.ArrayList;
import java.util.List;

public class DrawerRight extends Drawer {
    /**
     * Null until createOnLangLinkClickListener first builds an adapter, which is the only place it
     * is assigned.
     */
    private List<PageLang> items;
    private String loadingLangLinksInfo;
    private TextView headerTextForLangLinks;

    public DrawerRight(Context context) {
        super(context);
        init(context);
    }

    public DrawerRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DrawerRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mainList = (ListView) findViewById(R.id.language_link_list);
        headerTextForLangLinks = (TextView) findViewById(R.id.tv_language_link_header);
        // Every constructor has already run init, so the loading text exists by the time inflation
        // finishes and it is shown here.
        showLoadingLanguageLinksInfo();
    }

    private void init(Context context) {
        // Loading text, a space, the language-links text and an ellipsis, read from resources once
        // per drawer.
        loadingLangLinksInfo = new StringBuilder().append(context.getResources().getString(R.string.loading)).append(" ")
                .append(context.getResources().getString(R.string.language_links))
                .append(context.getResources().getString(R.string.ellipsis)).toString();
    }

    /**
     * Each call replaces the earlier adapter and listener, so it runs once for each page shown. A
     * null or empty language list gives no rows and a header of the language-links text alone;
     * with three languages " (3)" is appended.
     */
    public void createOnLangLinkClickListener(Controller controller, WikiPage page) {

        ArrayList<PageLang> langs = page.getLangs();

        mainList.setAdapter(new LangArrayAdaper(controller.getContext(), R.layout.drawer_list_item, langs));
        mainList.setOnItemClickListener(new OnLangLinkClickListener(controller));

        StringBuffer langInfo = new StringBuffer(getContext().getResources().getString(R.string.language_links));
        if (langs != null && langs.size() > 0) {
            langInfo.append(String.format(" (%d)", langs.size()));
        }
        headerTextForLangLinks.setText(langInfo);
    }

    public void showLoadingLanguageLinksInfo() {
        headerTextForLangLinks.setText(loadingLangLinksInfo);
    }

    private class OnLangLinkClickListener implements AdapterView.OnItemClickListener {
        Controller controller;

        public OnLangLinkClickListener(Controller controller) {
            this.controller = controller;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the same list the adapter was built over, since both read items.
            PageLang pageLang = items.get(position);
            controller.onLanguageLinkClick(pageLang);
        }
    };

    private class LangArrayAdaper extends ArrayAdapter<PageLang> {
        public LangArrayAdaper(Context context, int resource, List<PageLang> objects) {
            super(context, resource, objects);
            items = objects;
        }

        @Override
        public int getCount() {
            // A page whose language list is null gives an empty drawer instead of failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public PageLang getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.drawer_right_list_item, parent, false);
            TextView tvLang = (TextView) rowView.findViewById(R.id.lang_link_lang);
            TextView tvTitle = (TextView) rowView.findViewById(R.id.lang_link_title);
            PageLang lang = items.get(position);

            // A colon and a space follow the language text, so a language value of fr shows as
            // "fr: " with the title in its own view.
            tvLang.setText(new StringBuilder().append(lang.getLang()).append(": ").toString());

            tvTitle.setText(lang.getTitle());
            return rowView;
        }
    }
}
