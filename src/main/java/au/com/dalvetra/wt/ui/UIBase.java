/*
 * Holds the screen's UI state and routes controller requests to its views: the startup view, the
 * full-article page, the information view, the two drawers and a view pager that switches between
 * the main and full-article pages. The constructor records orientation and screen size from the
 * controller's display. initializeUi must then inflate the layout and find the pager before
 * onCreateMainActivity builds the drawers and attaches the pager adapter, since both read mainUi
 * and viewPager. The startup view, article page, info view and title views are not created here
 * but handed in through setters, so methods that use them without a null check need those setters
 * to have run first.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.com.dalvetra.CommonSettings;
import au.com.dalvetra.android.AndroidUtils;
import au.com.dalvetra.android.CommonUIBase;
import au.com.dalvetra.android.utils.ListViewItemAdapter;
import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiAbstract;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public class UIBase extends CommonUIBase implements UI {
    private Controller controller;
    private int orientation;
    private ScreenViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private StartupView mainView;

    private WikiArticlePage articleView;

    private View mainUi;
    private Drawers drawers;
    private int screenWidth;
    private int screenHeight;
    private InformationView infoView;

    /**
     * Bit flags that setPageState adds to and resetPageState clears; isReady needs both bits of
     * mask 3 to be set.
     */
    private int pageState;
    /**
     * Set to true by either setRequiresRecreation overload and never cleared here; read through
     * recreationRequried.
     */
    private boolean recreateMe;
    boolean searchInputing;
    private ActionBarMenu actionBarMenu;
    private TextView titleTextView;
    private TextView langInfoTextView;
    /**
     * Read by onFullArticleViewShowing and onSearch, which remove the hint only while this is
     * true; removeFullArticleReadyHint resets it, but showFullArticleReadyHint does not set it.
     */
    boolean fullArticleReadyHintStatus;

    public UIBase(Controller c) {
        super();
        controller = c;
        pagerAdapter = null;
        recreateMe = false;
        searchInputing = false;
        fullArticleReadyHintStatus = false;
        resetPageState();

        actionBarMenu = new ActionBarMenu(controller);

        // Display.getOrientation returns a rotation, so 90 and 270 degrees count as landscape and
        // 0 or 180 as portrait; the result is also copied into the shared CommonSettings landscape
        // flag.
        Display display = c.getDisplay();
        int rotation = display.getOrientation();

        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        CommonSettings.setIsLandscapeMode(getOrientation() == Configuration.ORIENTATION_LANDSCAPE);

        // Display.getSize exists only from HONEYCOMB_MR2, so older versions fall back to the
        // deprecated getWidth and getHeight; both paths fill screenWidth and screenHeight.
        if (AndroidUtils.getAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            checkScreenSize(display);
        } else {
            checkScreenSize2(display);
        }
    }

    public PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Inflates the screen layout with no parent and keeps its root in mainUi; the pager starts
     * with no adapter until setupViewPagerAdapter runs, and it is given a reference back to this
     * object.
     */
    public void initializeUi() {
        Context context = controller.getContext();
        LayoutInflater factory = LayoutInflater.from(context);
        mainUi = factory.inflate(R.layout.screen, null);
        viewPager = (ScreenViewPager) mainUi.findViewById(R.id.screen_slides_pager);
        viewPager.setAdapter(null);
        viewPager.setUI(this);
    }

    /**
     * Setup PageAdapter for view pager "slides"
     */
    public void setupViewPagerAdapter(SherlockFragmentActivity sa) {
        FragmentManager sfm = sa.getSupportFragmentManager();

        // A new PageStateAdapter replaces any earlier one on every call, and viewPager must
        // already be set by initializeUi or setViewPager, or the next line throws a
        // NullPointerException.
        pagerAdapter = new PageStateAdapter(sfm, controller);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setEnabled(true);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    @SuppressWarnings("deprecation")
    public void checkScreenSize2(Display display) {
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void checkScreenSize(Display display) {
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setOrientation(int o) {
        orientation = o;
    }

    @Override
    public boolean isSearchInputing() {
        return this.searchInputing;
    }

    @Override
    public void setSearchInputing(boolean searchInputing) {
        this.searchInputing = searchInputing;
    }

    public StartupView getMainView() {
        return this.mainView;
    }

    public void setMainView(StartupView sv) {
        mainView = sv;
    }

    public WikiArticlePage getArticleView() {
        return articleView;
    }

    public void setArticleView(WikiArticlePage wvArticle) {
        articleView = wvArticle;
    }

    public Controller getController() {
        return controller;
    }

    /**
     * infoView must be set through setInformationView first; showErrorInfo, showInput,
     * showSpeakNowInfo and showNoConnection pass the numbers 1, 3, 0 and 2 to the same showInfo
     * call.
     */
    public void showErrorInfo(String info) {
        infoView.showInfo(1, info);
    }

    @Override
    public void showInput(String input) {
        infoView.showInfo(3, input);
    }

    /**
     * Unlike setLanguageInfo this has no null check, so setTitleTextView must run first.
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setLanguageInfo(String langInfo) {
        if (langInfoTextView != null) {
            langInfoTextView.setText(langInfo);
        }
    }

    public void setTitleTextView(TextView textView) {
        this.titleTextView = textView;
    }

    public void setLangInfoTextView(TextView textView) {
        this.langInfoTextView = textView;
    }

    @Override
    public void refreshUiText(WikiAbstract wikiAbstract) {
        if (mainView != null) {
            mainView.updateAbstract(wikiAbstract);
        }
    }

    /**
     * Does nothing until a main view is set; otherwise the blue button is enabled to match
     * initReady, and the info view shows the no-connection message for false or the current page
     * title for true.
     */
    public void setReadyStatus(boolean initReady) {
        if (mainView != null) {
            mainView.getButtonView().enableBlueButton(initReady);

            if (!initReady) {
                showNoConnection();
            } else {
                showTitle();
            }
        }
    }

    public void showTitle() {
        if (infoView != null) {
            infoView.showTitle(controller.getCurrentPageTitle(), controller.getSettings().isLightThemeUsed());
        }
    }

    public void setViewPager(ScreenViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        this.pagerAdapter = adapter;
    }

    public ScreenViewPager getViewPager() {
        return this.viewPager;
    }

    @Override
    public void showSpeakNowInfo(String info) {
        infoView.showInfo(0, info);
    }

    /**
     * Needs mainView and drawers to be set; turns on the progress indicators in the abstract and
     * button views and puts the right drawer into its loading-language-links state, while
     * onFinishedLoadingPage undoes only the main-view parts.
     */
    @Override
    public void onLoadingPage() {
        mainView.getAbstractView().showProgressBar();
        mainView.getButtonView().setPageLoading(true);
        mainView.getButtonView().showProgressBar();
        drawers.getRightDrawer().showLoadingLanguageLinksInfo();
    }

    public void onFinishedLoadingPage() {
        mainView.getAbstractView().hideProgressBar();
        mainView.getButtonView().setPageLoading(false);
        mainView.getButtonView().hideProgressBar();
    }

    public void showFullArticle(WikiPage page) {
        articleView.displayArticle(page);
    }

    @Override
    public void enableViewPager() {
        viewPager.setEnabled(true);
    }

    @Override
    public void disableViewPager() {
        viewPager.setEnabled(false);
    }

    @Override
    public void onLoadingFullArticle() {
        articleView.showProgressBar();
    }

    public void showFullArticleReadyHint() {
        if (mainView != null) {
            mainView.showArticleReadyHint();
        }
    }

    public void removeFullArticleReadyHint() {
        setFullArticleReadyHintStatus(false);
        mainView.hideArticleReadyHint();
    }

    public void setTtsStatus(boolean enabled) {
        if (mainView != null) {
            mainView.getToolbarLeft().updateTtsIcon(enabled);
        }
    }

    public void showTtsStatus() {
        if (mainView != null) {
            mainView.getToolbarLeft().showTtsStatus();
        }
    }

    @Override
    public void setInputTextInSearchView(String results) {
        mainView.setInputText(results);
    }

    @Override
    public SearchInputView getSearchInputView() {
        return mainView.getSearchView().getSearchInputView();
    }

    @Override
    public void setInformationView(InformationView infoView) {
        this.infoView = infoView;
    }

    public void showNoConnection() {
        infoView.showInfo(2, null);
    }

    /**
     * Returns true when the key was consumed. The checks run in order: active search input is
     * dismissed first, then an open suggestion list, and only then does the full-article page step
     * back through its web history; on the main page, or with no history, it returns false and
     * leaves the key unhandled.
     */
    @Override
    public boolean onBackKey() {
        boolean ret = true;

        if (isSearchInputing()) {
            clearSearchInputFocus();
        } else if (mainView.isSuggestionViewShowing()) {
            setSuggestionViewVisibility(false);
        } else {
            int idx = viewPager.getCurrentItem();

            if ((idx == WikieTalkieFragment.INDEX_PAGE_FULL_ARTICLE) && articleView.canGoBack()) {
                articleView.goBack();
            } else {
                ret = false;
            }
        }

        return ret;
    }

    public void clearSearchInputFocus() {
        mainView.getSearchView().requestFocusForSearchButton();
    }

    public void promptSearch() {
        mainView.getSearchView().requestSearchInputViewFocus();
    }

    @Override
    public void createDrawers() {
        drawers = new Drawers(controller, mainUi);
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return drawers.getActionBarDrawerToggle();
    }

    public boolean isDrawerOpen() {
        return drawers.isAnyDrawerOpen();
    }

    public void closeDrawer() {
        drawers.closeDrawers();
    }

    /**
     * On the main page the left drawer opens; on any other page the right one does.
     */
    public void openDrawer() {
        if (getViewPager().getCurrentItem() == WikieTalkieFragment.INDEX_PAGE_MAIN) {
            drawers.openLeftDrawer();
        } else {
            drawers.openRightDrawer();
        }
    }

    /**
     * The lock and unlock methods check drawers for null because they can run before createDrawers
     * or after setRequiresRecreation(true) has cleared it.
     */
    public void lockRightDrawer() {
        if (drawers != null) {
            drawers.lockRightDrawer();
        }
    }

    public void lockLeftDrawer() {
        if (drawers != null) {
            drawers.lockLeftDrawer();
        }
    }

    public void unlockLeftDrawer() {
        if (drawers != null) {
            drawers.unlockLeftDrawer();
        }
    }

    public void unlockRightDrawer() {
        if (drawers != null) {
            drawers.unlockRightDrawer();
        }
    }

    public Drawers getDrawers() {
        return drawers;
    }

    public View getMainUi() {
        return mainUi;
    }

    /**
     * createDrawers must come first because drawers is dereferenced right after, and it reads
     * mainUi, so initializeUi must have run before this. A toggle is set up only when Drawers has
     * none yet, and the right drawer starts locked.
     */
    @Override
    public void onCreateMainActivity(SherlockFragmentActivity a) {
        createDrawers();
        setupViewPagerAdapter(a);

        if (drawers.getActionBarDrawerToggle() == null) {
            drawers.setupActionBarDrawerToggle(a);
        }

        drawers.lockRightDrawer();
    }

    @Override
    public void enableLeftDrawer() {
        // Locks the other drawer before unlocking this one, so at most one drawer is usable at a
        // time; enableRightDrawer mirrors this.
        lockRightDrawer();
        unlockLeftDrawer();
    }

    @Override
    public void enableRightDrawer() {
        lockLeftDrawer();
        unlockRightDrawer();
    }

    @Override
    public void assignMainUiContainer(FrameLayout layout) {
        // A view can have only one parent, so the inflated root is detached from any earlier
        // container before being added; this lets the same UI be reattached when called again with
        // a new layout.
        View ui = getMainUi();

        if (ui.getParent() != null) {
            ViewGroup p = (ViewGroup) ui.getParent();
            p.removeView(ui);
        }

        layout.addView(ui);
    }

    @Override
    public void createRightDrawerOnLangLinkClickListener(WikiPage page) {
        if (drawers != null) {
            drawers.getRightDrawer().createOnLangLinkClickListener(controller, page);
        }
    }

    /**
     * The no-argument form flags recreation but keeps the existing views.
     */
    public void setRequiresRecreation() {
        setRequiresRecreation(false);
    }

    /**
     * recreateMe becomes true whatever the argument; only true also drops mainUi, viewPager and
     * drawers, which keeps isReady false until they are rebuilt.
     */
    public void setRequiresRecreation(boolean requiresRecreation) {
        recreateMe = true;

        if (requiresRecreation) {
            mainUi = null;
            viewPager = null;
            drawers = null;
        }
    }

    public boolean recreationRequried() {
        return recreateMe;
    }

    public void loadArticlePage(WikiPage page) {
        articleView.displayArticle(page);
    }

    /**
     * ORs state into the existing flags, so bits add up across calls: setPageState(1) then
     * setPageState(2) gives 3, which, with the three views present, makes isReady true.
     */
    public void setPageState(int state) {
        pageState |= state;
    }

    public void resetPageState() {
        pageState = 0;
    }

    public boolean isReady() {
        return mainUi != null && viewPager != null && drawers != null && ((pageState & 3) == 3);
    }

    public boolean isInFullAriticleView() {
        return viewPager.getCurrentItem() == WikieTalkieFragment.INDEX_PAGE_FULL_ARTICLE;
    }

    public void goToMainView() {
        viewPager.setCurrentItem(WikieTalkieFragment.INDEX_PAGE_MAIN);
    }

    public void goToFullArticleView() {
        viewPager.setCurrentItem(WikieTalkieFragment.INDEX_PAGE_FULL_ARTICLE);
    }

    /**
     * The pager switches to the article page before the URL starts loading.
     */
    public void loadUrl(String url) {
        goToFullArticleView();
        articleView.loadUrl(url);
    }

    public ActionBarMenu getActionBarMenu() {
        return actionBarMenu;
    }

    @Override
    public boolean getFullArticleReadyHintStatus() {
        return fullArticleReadyHintStatus;
    }

    @Override
    public void setFullArticleReadyHintStatus(boolean shown) {
        fullArticleReadyHintStatus = shown;
    }

    /**
     * actionBarMenu is updated only once it is initialized, and infoView only if present;
     * onFullArticleViewShowing has no such checks, so both must be ready before the article page
     * shows.
     */
    public void onMainViewShowing() {
        enableLeftDrawer();

        if (actionBarMenu.isInitialized()) {
            actionBarMenu.onMainViewShowing();
        }

        if (infoView != null) {
            infoView.show();
        }
    }

    public void onFullArticleViewShowing() {
        enableRightDrawer();

        if (getFullArticleReadyHintStatus()) {
            removeFullArticleReadyHint();
        }

        actionBarMenu.onFullArticleViewShowing();
        infoView.hide();
    }

    /**
     * Reapplies drawer, menu and info-view state for whichever page the pager currently shows;
     * skipped when the pager has been dropped.
     */
    @Override
    public void checkCurrentView() {
        if (viewPager != null) {
            onScreenViewShowing(viewPager.getCurrentItem());
        }
    }

    /**
     * Any index other than INDEX_PAGE_MAIN is handled as the full-article page.
     */
    public void onScreenViewShowing(int index) {
        if (index == WikieTalkieFragment.INDEX_PAGE_MAIN) {
            onMainViewShowing();
        } else {
            onFullArticleViewShowing();
        }
    }

    /**
     * While the search input has focus, the left drawer is locked and its navigation icon hidden;
     * losing focus only unlocks the drawer, and the icon is shown again through
     * setSuggestionViewVisibility(false).
     */
    public void onSearchInputFocusStatus(boolean hasFocus) {
        if (hasFocus) {
            drawers.lockLeftDrawer();
            drawers.showNavigationDrawerIcon(!hasFocus);
        } else {
            drawers.unlockLeftDrawer();
        }
    }

    public boolean doSuggestionsFitScreen() {
        return mainView.getSuggestionView().doesItemsFitInScreen();
    }

    /**
     * The navigation drawer icon is hidden while suggestions show and shown when they are hidden.
     */
    public void setSuggestionViewVisibility(boolean visible) {
        mainView.showSuggestionView(visible);

        if (drawers != null) {
            drawers.showNavigationDrawerIcon(!visible);
        }
    }

    /**
     * Closes any drawer, moves focus off the search input, hides suggestions and removes the
     * article-ready hint if it is showing.
     */
    public void onSearch() {
        closeDrawer();
        mainView.getSearchView().requestFocusForSearchButton();
        mainView.showSuggestionView(false);

        if (getFullArticleReadyHintStatus()) {
            removeFullArticleReadyHint();
        }
    }

    @Override
    public void onSearchSearch() {
        // Switches the mixed tab to search results with a spinner; displaySearchSearchResult hides
        // that spinner before showing the request's results.
        mainView.getMixedTabView().showSearchResults();
        mainView.getMixedTabView().getSearchResultView().showProgressBar();
        mainView.collapseButtonPanel();
    }

    public void displaySearchSearchResult(Request searchRequest) {
        mainView.getMixedTabView().getSearchResultView().hideProgressBar();
        mainView.getMixedTabView().displaySearchResult(searchRequest);
    }

    @Override
    public void showHistoryItems(ArrayList<WikiPage> items) {
        // Wraps the history pages in a plain list adapter and passes 5 as the from value, which
        // WikiListView stores and hands to the controller when an item is tapped.
        ListViewItemAdapter<WikiPage> adapter = new ListViewItemAdapter<WikiPage>(items);
        mainView.getSuggestionView().display(adapter, items, 5);
    }
}
