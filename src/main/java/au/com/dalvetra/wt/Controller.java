/*
 * Serves as the single contract through which activities, views and background tasks reach the
 * app. It covers Android lifecycle and input callbacks forwarded from the main activity, access to
 * shared components (settings, data sources, history, loading state, image downloader, network
 * monitor, input, remote client, handler), search, voice, page loading, and menus and sharing.
 * Callers depend on this type instead of the app class, so any signature change here reaches every
 * caller.
 */
package au.com.dalvetra.wt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;

import au.com.dalvetra.android.services.ImageDownloader;
import au.com.dalvetra.wiki.wiki.LoadingState;
import au.com.dalvetra.wiki.wiki.PageLang;
import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiAbstract;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.data.WikieTalkieAppDataSource;
import au.com.dalvetra.wt.ui.UI;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

/**
 * What the activities, views and tasks ask of the app. WikieTalkieApp is the one implementation.
 */
public interface Controller {

	// start-up and the main activity
	void initializeOnBackground(Context context);
	boolean isAppReady();
	boolean isOfflineApp();
	/**
	 * A setter is paired with isDataReady. isDataDownloaded is a separate query with no setter
	 * here.
	 */
	void setDataReady(boolean b);
	boolean isDataReady();
	boolean isDataDownloaded();
	void startDataPreparationActivity(Context context);
	Context getContext();
	void setContext(Context context);
	Activity getActivityContext();
	void setActivityContext(Activity activity);
	Display getDisplay();
	void createUi();
	UI getUi();
	void setUi(UI ui);
	void onCreateCheck();
	void onFinishActivityCreation();
	/**
	 * From here to onKeyLongPress the names and parameters match Activity callbacks, so an
	 * activity can forward each one unchanged.
	 */
	void onPostCreate(Bundle savedInstanceState);
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	void onSaveInstanceState(Bundle savedInstanceState);
	void onRestoreInstanceState(Bundle savedInstanceState);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	boolean onKeyDown(int keyCode, KeyEvent event);
	boolean onKeyUp(int keyCode, KeyEvent event);
	boolean onKeyLongPress(int keyCode, KeyEvent event);
	boolean onPrepareOptionsMenu(Menu menu);
	/**
	 * Unlike the Activity callback, this also takes the Activity and uses the ActionBarSherlock
	 * MenuItem.
	 */
	boolean onOptionsItemSelected(Activity activity, MenuItem menuItem);
	/**
	 * One entry serves both quitting and restarting, chosen by the flag.
	 */
	void quitOrRestart(boolean restart);

	// parts of the app
	WikieTalkieSettings getSettings();
	ResourceManager getResourceManager();
	WikieTalkieAppDataSource getAppData();
	DataSource getDataSource();
	History getHistory();
	LoadingState getState();
	ImageDownloader getImageDownloader();
	NetworkMonitor getNetworkMonitor();
	InputManager getInputManager();
	RemoteClient getRemoteClient();
	Handler getMessageHandler();
	/**
	 * The content type is nested in WikieTalkieApp, which ties senders to that class.
	 * getMessageHandler exposes the Android Handler itself.
	 */
	void sendMessage(int msgId, WikieTalkieApp.MessagePackage content);
	void onNetworkStateChanged(boolean networkConnected);

	// search
	void setSearchMethod(int searchMethod);
	/**
	 * The overloads take the query as plain text, or with a domain, a source type and a crosslink
	 * flag, or a whole WikiPage, or a prebuilt Request.
	 */
	void search(String query);
	void search(String query, int fromType, boolean toCrosslink);
	void search(String articleTitle, String domain);
	void search(String query, String domain, int fromType, boolean toCrosslink);
	void search(WikiPage page, int fromType, boolean toCrosslink);
	void search(Request request);
	/**
	 * Gives a Request for a domain with no query, for callers that fill it in themselves.
	 */
	Request buildEmptyRequest(String domain);
	boolean beforeSearchCheck(Request request);
	List<WikiSearch> getHints();
	/**
	 * The overloads add, in turn, a best-match flag and then a language code. Each returns
	 * WikiSearch hits.
	 */
	List<WikiSearch> openSearch(String query);
	List<WikiSearch> openSearch(String query, boolean hasToBeBestMatch);
	List<WikiSearch> openSearch(String query, String langCode, boolean hasToBeBestMatch);
	boolean hasShowedAllSuggestions();
	void onSearchInputFocused();
	void onSearchInputFocusEscaped();
	void onSearchSearchFinished(Request request);
	/**
	 * Takes both the hit and the query, so the snippet can be built for that query.
	 */
	String getSearchResultSnippet(WikiSearch ws, String query);
	void displayHistory();
	void loadHistory();
	boolean processUrl(String url);
	/**
	 * Unlike processUrl, this takes an int offset and returns nothing.
	 */
	void processMathUrl(String url, int offset);

	// voice
	void startSpeechRecognition();
	void stopSpeechRecognition();
	void startNativeVoiceRecognizer();
	/**
	 * The name is spelled this way and must stay so for any implementation.
	 */
	void speekNow();
	void onSpeechRecognitionError();
	void onSpeechResultsReceived(String speech);
	void onVoiceRecognitionLanguageUpdated();
	void playBeep();
	void enableTTS(boolean b);
	boolean isTtsServiceAvailable();
	void setTtsStatus();

	// pages
	void onMainViewReady();
	/**
	 * The two abstract callbacks both receive the loaded page, which lets a caller split work into
	 * two steps.
	 */
	void onAbstractLoaded(WikiPage page);
	void onPostAbstractLoaded(WikiPage page);
	void loadPage(WikiPage page);
	WikiPage getCurrentPage();
	String getCurrentPageTitle();
	String getWikipediaName();
	WikiAbstract getCurrentPageAbstract();
	void setCurrentPageAbstract(WikiAbstract wikiAbs);
	/**
	 * The width and height are doubles, and the name is spelled as declared.
	 */
	void setMaximunAbstractLength(double width, double height);
	boolean needsToShowLoadFullArticleMenuItem();
	boolean needsFullpage();
	void loadFullArticle();
	/**
	 * Takes the query along with the page.
	 */
	void loadFullArticleIfNeeded(String query, WikiPage page);
	void displayFullArticle(WikiPage page);
	void showLoadingFullArticleProgressBar();
	/**
	 * The page carries its PageLang list, and the PageLang type is what onLanguageLinkClick
	 * receives.
	 */
	void onLangLinksReady(WikiPage page);
	void onLanguageLinkClick(PageLang pageLang);
	void loadFeaturedFeed();
	void loadMainPage();
	void loadRandomPage(int requestType);
	void enableLeftDrawer();
	void enableRightDrawer();

	// menus, dialogs and sharing
	void showInfo();
	void showPreference();
	void showFavoriteVoiceRecognitionLanguageSetting();
	void showPreferenceTargetWiki();
	void showThemeChooser();
	void startDonationActivity();
	void promptClearCacheDialog();
	/**
	 * The complaint is an int code. The toast overload can also take an Object.
	 */
	void complains(int complaint);
	void complainsWithToast(int complaint);
	void complainsWithToast(int complaint, Object what);
	void shareCurrentPage();
	/**
	 * Each social network method selects its network by an int type.
	 */
	void shareToSocialNetwork(int type);
	void loginToSocialNetwork(int type);
	void logoutSocialNetwork(int type);
}
