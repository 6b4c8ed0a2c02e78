/*
 * Fragment that shows one of two pages, picked by the index stored in its arguments: the startup
 * view or the full article page. create stores the controller and the index, and onCreate reads
 * the index back. onCreateView inflates the matching layout; when the controller has a UI, the
 * view is registered with it, message 777 carries the page index to the controller, and the view
 * then sets up its components.
 */
package au.com.dalvetra.wt.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;
import au.com.dalvetra.wt.WikieTalkieApp;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class WikieTalkieFragment extends Fragment {

    public static final int INDEX_PAGE_MAIN = 0;
    public static final String ARG_PAGE = "PAGE";
    public static final int INDEX_PAGE_FULL_ARTICLE = 1;

    private Controller controller;
    private int index;

    public int getIndex() {
        return index;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments is null for a fragment that was not built through create, and this line
        // would throw for one.
        index = args.getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the controller may be missing when the fragment is recreated by the system
        if (controller == null) {
            WikieTalkieApp.initializeInstance(getActivity(), WikieTalkieApp.class);
            controller = WikieTalkieApp.getApp();
        }

        View pageView = null;
        switch (index) {
            case INDEX_PAGE_MAIN: {
                pageView = createPageMainView(inflater, container);
                break;
            }
            case INDEX_PAGE_FULL_ARTICLE: {
                pageView = createPageFullArticleView(inflater, container);
                break;
            }

            // Any other index gets Fragment's default view, which is null, so the page shows
            // nothing.
            default: {
                pageView = super.onCreateView(inflater, container, savedInstanceState);
                break;
            }
        }
        return pageView;
    }

    private ViewGroup createPageFullArticleView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.full_article_page, container, false);

        // The ad is requested and made visible only when settings allow ads; otherwise the AdView
        // keeps its visibility from the layout.
        if (controller.getSettings().hasAd()) {
            AdView adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }

        WikiArticlePage articleView = (WikiArticlePage)view.findViewById(R.id.article_view);
        // Without a UI, the inflated view is returned unregistered, no message is sent and its
        // components are not set up.
        if (controller.getUi() != null) {
            controller.getUi().setArticleView(articleView);
            controller.sendMessage(777, new WikieTalkieApp.MessagePackage(Integer.valueOf(INDEX_PAGE_FULL_ARTICLE)));

            articleView.setupComponents(controller);
        }
        return view;
    }

    private ViewGroup createPageMainView(LayoutInflater inflater, ViewGroup container) {
        StartupView view = (StartupView)inflater.inflate(R.layout.startup, container, false);
        if (controller.getUi() != null) {
            controller.getUi().setMainView(view);
            controller.sendMessage(777, new WikieTalkieApp.MessagePackage(Integer.valueOf(INDEX_PAGE_MAIN)));

            view.setupComponents(controller);
        }
        return view;
    }

    public static WikieTalkieFragment create(Controller controller, int pageNumber) {
        WikieTalkieFragment fragment = new WikieTalkieFragment();
        // The controller is kept only in a field, not in the arguments Bundle, so it is gone after
        // the system recreates the fragment.
        fragment.setController(controller);

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

}
