/*
 * Declares the screen-level operations that the controller and views call to drive the interface,
 * extending CommonUI. Its methods cover setup and drawers, search input and suggestions, page
 * loading states, the full article view and its ready hint, the screen view pager, text-to-speech
 * status and back-key handling. Among the views here, StartupView registers itself and reads the
 * screen size and orientation, ScreenViewPager reports page changes, and ToolbarRight calls
 * removeFullArticleReadyHint followed by goToFullArticleView.
 */
package au.com.dalvetra.wt.ui;

import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.com.dalvetra.android.CommonUI;
import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiAbstract;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public interface UI extends CommonUI {

    void initializeUi();
    void onCreateMainActivity(SherlockFragmentActivity activity);
    void createDrawers();

    void onSearch();
    void setSearchInputing(boolean inputing);
    boolean isSearchInputing();
    SearchInputView getSearchInputView();
    void onSearchInputFocusStatus(boolean hasFocus);
    void setSuggestionViewVisibility(boolean isVisible);
    boolean doSuggestionsFitScreen();
    void setLanguageInfo(String langInfo);
    void setTitle(String title);
    void promptSearch();
    void showHistoryItems(ArrayList<WikiPage> pages);

    void onSearchSearch();
    void onLoadingPage();
    void onLoadingFullArticle();
    void onFinishedLoadingPage();
    void setPageState(int state);
    void resetPageState();

    void refreshUiText(WikiAbstract currentAbs);

    void setReadyStatus(boolean ready);

    void assignMainUiContainer(FrameLayout views);

    ActionBarMenu getActionBarMenu();


    void showInput(String inputText);
    void showSpeakNowInfo(String speakNowMsg);
    void setInputTextInSearchView(String text);


    void setViewPager(ScreenViewPager viewPager);
    void setupViewPagerAdapter(SherlockFragmentActivity activity);

    void enableViewPager();
    void disableViewPager();

    void showFullArticle(WikiPage currentWikiPage);

    void goToFullArticleView();
    void showFullArticleReadyHint();
    boolean getFullArticleReadyHintStatus();
    void setFullArticleReadyHintStatus(boolean fullArticleReadyHintIsShowing);

    void removeFullArticleReadyHint();
    void goToMainView();

    void setInformationView(InformationView informationView);
    void setTitleTextView(TextView tvTitle);
    void setLangInfoTextView(TextView tvLangInfo);

    /**
     * StartupView hides its hint when this is 480 or less and getOrientation equals
     * Configuration.ORIENTATION_PORTRAIT.
     */
    int getScreenHeight();
    int getOrientation();

    ActionBarDrawerToggle getActionBarDrawerToggle();
    void openDrawer();
    void closeDrawer();
    void lockLeftDrawer();
    void unlockLeftDrawer();
    void enableLeftDrawer();
    void lockRightDrawer();
    void unlockRightDrawer();
    void enableRightDrawer();

    void onMainViewShowing();
    /**
     * ScreenViewPager calls this with the selected page position, posted to run after
     * onPageSelected returns rather than inside it.
     */
    void onScreenViewShowing(int index);
    void onFullArticleViewShowing();

    boolean isDrawerOpen();

    boolean recreationRequried();
    void setRequiresRecreation();
    void setRequiresRecreation(boolean b);
    void showTitle();
    void checkCurrentView();

    /**
     * StartupView.setupComponents passes itself here once its children are wired.
     */
    void setMainView(StartupView mView);

    View getMainUi();
    StartupView getMainView();

    void setTtsStatus(boolean ttsOn);
    void showTtsStatus();

    void showErrorInfo(String errorInfo);

    void setPagerAdapter(PagerAdapter adapter);
    PagerAdapter getPagerAdapter();
    ScreenViewPager getViewPager();

    boolean isInFullAriticleView();

    void displaySearchSearchResult(Request rq);

    void loadArticlePage(WikiPage currentWikiPage);

    boolean isReady();
    void loadUrl(String urlString);

    void createRightDrawerOnLangLinkClickListener(WikiPage page);

    Drawers getDrawers();

    Controller getController();

    void setArticleView(WikiArticlePage articlePage);

    WikiArticlePage getArticleView();

    boolean onBackKey();
}
