/*
 * Acts as the application object and central controller of a voice-driven Wikipedia reader, wiring
 * settings, resources, history, network monitoring, speech input, text-to-speech, social sharing
 * and the UI together. Startup runs in two phases: initializeOnMainThread, then init(Context).
 * Each phase sets one bit of appState, and isAppReady needs both. A query becomes a Request
 * through buildRequest and is handed to WikiPageLoader and WikiSearchTask; results come back
 * through callbacks such as onAbstractLoaded and onFinishParsing. Work finished on other threads
 * is posted as numbered messages to MessageHandler, which runs on the main thread and calls back
 * into the singleton. currentPage, currentAbs and the page history are the shared state that
 * search, reload, back navigation and sharing read and reset.
 */
package au.com.dalvetra.wt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import au.com.dalvetra.Debug;
import au.com.dalvetra.android.AndroidUtils;
import au.com.dalvetra.android.AppKey;
import au.com.dalvetra.android.CommonApplicationImpl;
import au.com.dalvetra.android.DialogFactory;
import au.com.dalvetra.android.gesture.PinchListener;
import au.com.dalvetra.android.purchase.PurchaseController;
import au.com.dalvetra.android.sensor.ShakeDetectorListener;
import au.com.dalvetra.android.services.ImageDownloader;
import au.com.dalvetra.lang.CJK;
import au.com.dalvetra.services.Http;
import au.com.dalvetra.sn.MessageToShare;
import au.com.dalvetra.sn.OnShareToSocialNetworkListener;
import au.com.dalvetra.sn.SocialNetwork;
import au.com.dalvetra.sn.SocialNetworkListener;
import au.com.dalvetra.sn.android.Callback;
import au.com.dalvetra.sn.android.LoginActivity;
import au.com.dalvetra.sn.android.Logout;
import au.com.dalvetra.sn.android.Resources;
import au.com.dalvetra.sn.android.Twitter4Droid;
import au.com.dalvetra.sn.twitter.SNTwitter;
import au.com.dalvetra.wiki.Constants;
import au.com.dalvetra.wiki.wiki.ArticleParsingInterface;
import au.com.dalvetra.wiki.wiki.ArticleParsingThread;
import au.com.dalvetra.wiki.wiki.LoadingState;
import au.com.dalvetra.wiki.wiki.PageHistory;
import au.com.dalvetra.wiki.wiki.PageLang;
import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiAbstract;
import au.com.dalvetra.wiki.wiki.WikiApi;
import au.com.dalvetra.wiki.wiki.WikiApiConfig;
import au.com.dalvetra.wiki.wiki.WikiHtml;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiPageBase;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.data.WikieTalkieAppDataSource;
import au.com.dalvetra.wt.gadget.WidgetManager;
import au.com.dalvetra.wt.ui.SearchInputView;
import au.com.dalvetra.wt.ui.UI;
import au.com.dalvetra.wt.ui.UIBase;
import au.com.dalvetra.wt.ui.WikieTalkieFragment;
import au.com.dalvetra.wt.web.Wiki2Tweet;
import au.com.dalvetra.wt.web.WikiInfoLoader;
import au.com.dalvetra.wt.web.WikiPageDataSource;
import au.com.dalvetra.wt.web.WikiPageLangLinkLoader;
import au.com.dalvetra.wt.web.WikiPageLoader;
import au.com.dalvetra.wt.web.WikiSearchTask;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;

@SuppressLint("NewApi")
public class WikieTalkieApp extends CommonApplicationImpl implements Controller, ArticleParsingInterface,
		ShakeDetectorListener, PinchListener, OnShareToSocialNetworkListener, LoginActivity.LoginListener,
		SocialNetworkListener {

	public static final String LOG_TAG = "WikieTalkieApp";
	/**
	 * Request code used when launching the platform speech recognizer activity; onActivityResult
	 * matches it to pick up the recognized text.
	 */
	public static final int VOICE_INPUT = 23;
	/**
	 * Request code passed with the preference activity that showPreference launches for a result.
	 */
	private static final int ACTIVITY_PREFERENCES = 1;
	private static final int ACTIVITY_WIKIE_TALKIE = ACTIVITY_PREFERENCES + 1;

	/**
	 * Cached connectivity flag; makeSureNetworkIsConnected re-queries the settings only while it
	 * is false, so a true value is returned without another check.
	 */
	public boolean networkConnected = false;
	protected WikieTalkieSettings settings;

	protected ResourceManager resourceManager = null;

	private SpeechRecognition speech;
	/**
	 * Language code the current SpeechRecognition was built for. onVoiceRecognitionLanguageUpdated
	 * compares it with the saved favorite to decide whether to rebuild the recognizer, so
	 * init(Context) must set it before that comparison runs.
	 */
	private String currentVoiceRecognitionLangCode;
	private UI ui;
	private NetworkMonitor watchDog;
	private MessageReceiver messageReceiver;

	/**
	 * Page being shown. search clears it to null before loading, and reload, back navigation,
	 * sharing and the options menu all test it for null.
	 */
	private WikiPage currentPage;
	/**
	 * Abstract shown on the main view; getCurrentPageAbstract creates it lazily and
	 * loadArticleAbstract updates it in place.
	 */
	private WikiAbstract currentAbs;

	/**
	 * True while the platform speech recognizer activity is in front. In that state onPause keeps
	 * TTS and the connectivity receiver alive, and onResume skips the reload and then clears the
	 * flag.
	 */
	private boolean nativeVoiceRecognizerOnTop;

	/**
	 * Beep played when listening starts. It is created once in init(Context), so
	 * startSpeechRecognition and playBeep need that phase to have run.
	 */
	private MediaPlayer player;

	private TextToSpeechManager ttsManager;

	private History history;

	private List<WikiSearch> hints;

	private WikieTalkieAppDataSource appData;

	/**
	 * Last request built by the search overloads that take a page or a query with a domain.
	 */
	private Request currentRequest;

	private ImageDownloader imageDownloader;


	private boolean dataReady;
	private boolean dataDownloaded;

	private Services services;

	/**
	 * Loading flag for the full article view: displayFullArticle sets it, and the handler for
	 * message 555 acts only while it is set.
	 */
	private LoadingState state;

	private InputManager inputManager;

	private PurchaseController purchaseController;

	private SocialNetwork sn;

	// bit flags: 1 = initialized on the main thread, 2 = initialized on background
	private int appState;

	protected RemoteClient client;
	protected DataSource dataSource;

	protected int searchMethod;
	protected int expansionVersion;
	/**
	 * Package name prefix of the extension apps. It is assigned only in setAdStatus and is
	 * combined with a domain and part number in onAbstractLoaded to build the store link.
	 */
	protected String extPackageName;

	/**
	 * Alias for getAppInstance, typed as the Controller interface.
	 */
	public static Controller getInstance() {
		return getAppInstance();
	}

	/**
	 * The no-argument form runs only the context-free setup. onCreate supplies the main-thread
	 * phase later, because context is still null at that point.
	 */
	public WikieTalkieApp() {
		super();
		init();
	}

	/**
	 * Runs all three setup phases at once, in the order they depend on: context-free defaults,
	 * then the objects that must be made on the main thread, then init(Context). That last phase
	 * reads the settings, history and resourceManager created by the second.
	 */
	public WikieTalkieApp(Context context) {
		super();

		init();
		this.initializeOnMainThread(context);
		this.init(context);
	}

	/**
	 * Context-free setup shared by both constructors. It registers the first instance as the
	 * singleton, fills in default activity classes only where none were set, marks data as ready
	 * and downloaded, and starts the network monitor.
	 */
	protected void init() {
		// initiate AsyncTask
		try {
			// Loading the class runs its static initialization on the thread that is constructing
			// the app.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "couldn't load android.os.AsyncTask");
		}

		// Only the first constructed instance becomes the singleton; later instances leave it
		// unchanged.
		if (instance == null) {
			instance = this;
		}

		if (mainActivityClass == null) {
			setMainActivityClass(WikieTakieScreenSlidesActivity.class);
		}
		if (splashScreenClass == null) {
			setSplashScreenClass(SplashScreen.class);
		}
		if (preferenceActivityClass == null) {
			setPreferenceActivityClass(WikieTalkiePreferenceActivity.class);
		}

		// Both fields are cleared here. context is set later by initializeOnMainThread or
		// init(Context), and onCreate treats a null context as a sign that the main-thread phase
		// has not run.
		ui = null;
		context = null;

		setDataReady(true);
		dataDownloaded = true;

		// watchDog is still null here, so the monitor is fetched, bound to this controller and
		// started; later calls to startWatchDog leave it as it is.
		startWatchDog();
	}

	/**
	 * Second startup phase, which may run off the main thread through initializeOnBackground. It
	 * relies on settings, history and resourceManager from initializeOnMainThread, so running it
	 * first fails on those null fields. It ends by setting bit 2 of appState.
	 */
	protected void init(Context context) {

		this.context = context;

		// Resets the back-press counter that goBackOnePageOrQuit uses to decide when to quit.
		backKeyCount = 0;

		state = new LoadingState();
		inputManager = new InputManager();

		this.nativeVoiceRecognizerOnTop = false;

		sn = SocialNetwork.getInstance();

		Http.setUserAgent(Http.DEFAULT_USER_AGENT_MOBILE);
		Wiki2Tweet.setSignature(" via @WikieTalkie");

		AppKey.setPublicKey(context.getResources().getString(R.string.app_public_key));

		version = AndroidUtils.getPackageVersionName(context);
		// If the history cannot cache pages while the user setting says caching is on, the setting
		// is switched off both in memory and in the stored preferences. onFinishParsing then skips
		// saving pages.
		if (!history.isCacheEnabled() && settings.isCacheEnabled()) {
			settings.setCacheEnabled(false);
			settings.updatePreference("pref_cache_enabled", false);
		}

		WikiApi.getInstance().setWikipedias(resourceManager.getWikipedias());

		// Seeds the code that onVoiceRecognitionLanguageUpdated later compares against.
		currentVoiceRecognitionLangCode = settings.getFavoriteVoiceRegcontionLanguage();

		// try-with-resources closes both asset streams. If either cannot be opened or read, the
		// error is only logged, and the abstract templates and image width stay unset.
		try (InputStream template = context.getAssets().open("template.html");
				InputStream imageTemplate = context.getAssets().open("image_template.html")) {
			WikiAbstract.loadTemplate(template);
			WikiAbstract.loadImageTemplate(imageTemplate);
			WikiAbstract.setImageWidth(context.getResources().getInteger(R.integer.abstract_image_width));
		} catch (IOException e) {
			Log.e(LOG_TAG, "can't read the template html file");
		}

		player = MediaPlayer.create(context, R.raw.walkie_talkie_beep);

		// Social Network
		SNTwitter twitter = new Twitter4Droid(context);
		twitter.setListener(this);
		// The callback combines the scheme and host from the app resources with the network's type
		// string.
		twitter.setCallback(new Callback(context.getResources().getString(R.string.app_callback_scheme), context
				.getResources().getString(R.string.app_callback_host), twitter.getTypeString()));
		sn.setTwitter(twitter);

		services = new Services(this);

		// Hook for subclasses, run after the shared setup and before the initializer is created;
		// it is empty here.
		this.appSpecificInit();

		this.createInitializer();

		// Marks the background phase done; together with bit 1 from initializeOnMainThread it
		// makes isAppReady return true.
		this.appState |= 2;
	}

	/**
	 * Creates the app initializer by reflection from the class name in resources; that class needs
	 * a public constructor that takes a Controller. A blank name makes Class.forName fail, and any
	 * caught reflective failure sets gotIt to false, in which case the default Initializer is
	 * built instead.
	 */
	protected void createInitializer() {
		boolean gotIt = true;
		String initializerClassName = context.getResources().getString(R.string.app_initializer);
		if (initializerClassName != null && initializerClassName.length() > 0) {
			gotIt = true;
		} else {
			gotIt = false;
		}

		// A successful construction leaves gotIt as computed above. The default initializer is
		// therefore skipped only when the name was non-empty and the reflective call worked.
		try {
			Class<?> cls = Class.forName(initializerClassName);
			Constructor<?> ctor = cls.getConstructor(new Class[] { Controller.class });
			ctor.newInstance(this);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException
				| IllegalArgumentException | InvocationTargetException e) {
			gotIt = false;
		}
		if (!gotIt) {
			new Initializer(this);
		}
	}

	protected void appSpecificInit() {
	}

	/**
	 * Stores the chosen theme and records whether it is the light one. It then sets the page theme
	 * name used for article pages: cleared for the light theme, and night for any other.
	 */
	private void setThemeUsage(int themeId) {
		settings.updateThemePreference(themeId);
		settings.setLightThemeUsed(themeId == R.style.AppTheme_Light);

		if (settings.isLightThemeUsed()) {
			WikiPageBase.setThemeName("");
		} else {
			WikiPageBase.setThemeName("night");
		}
	}

	/**
	 * Runs the second startup phase; initializeOnMainThread must already have run, because that
	 * phase reads what the first one creates.
	 */
	@Override
	public void initializeOnBackground(Context context) {
		init(context);
	}

	/**
	 * First startup phase. The Handler created here binds to the calling thread's looper, so this
	 * must run on the main thread for MessageHandler to deliver there. The settings register this
	 * app as an observer, so later changes arrive in update. A stored theme id of -1 falls back to
	 * the light theme. Sets bit 1 of appState.
	 */
	@Override
	public void initializeOnMainThread(Context context) {
		this.context = context;

		// handler must be initiated within the main UI thread
		msgHandler = new MessageHandler();

		imageDownloader = new ImageDownloader(context, "images");

		resourceManager = new ResourceManager(context);
		settings = new WikieTalkieSettings(context, resourceManager);
		settings.addObserver(this);
		settings.setAppMode(context.getResources().getInteger(R.integer.app_mode));

		history = new History(this);

		int themeId = settings.getThemeId();
		if (themeId == -1) {
			themeId = R.style.AppTheme_Light;
		}
		setThemeUsage(themeId);

		this.dataSource = new WikiPageDataSource();
		appData = WikieTalkieAppDataSource.getInstance(this);
		this.appState |= 1;
	}

	/**
	 * Ready only when both bits are set. For example, appState 1 after only the main-thread phase
	 * gives false, and 3 gives true.
	 */
	@Override
	public boolean isAppReady() {
		return (appState & 3) == 3;
	}

	public static void initializeInstance(Context context) {
		CommonApplicationImpl.initializeInstance(context, WikieTalkieApp.class);
	}

	/**
	 * Returns the static app instance.
	 * 
	 * @return WikieTalkieApp
	 */
	public static WikieTalkieApp getAppInstance() {
		return (WikieTalkieApp) instance;
	}

	@Override
	public void setActivityContext(Activity activity) {
		this.mainActivity = activity;
	}

	/**
	 * With the no-argument constructor, context is still null here, so the main-thread phase runs
	 * with the application context. The theme is applied before super.onCreate and depends on the
	 * settings created by that phase.
	 */
	@Override
	public void onCreate() {
		if (context == null) {
			initializeOnMainThread(getApplicationContext());
		}

		setTheme(settings.getThemeId());
		super.onCreate();
	}

	/**
	 * @return the watchDog
	 */
	@Override
	public NetworkMonitor getNetworkMonitor() {
		return watchDog;
	}

	public SpeechRecognition getSpeechRecognition() {
		return speech;
	}

	/**
	 * @return the ui
	 */
	@Override
	public UI getUi() {
		return ui;
	}

	/**
	 * @param ui
	 *            the ui to set
	 */
	@Override
	public void setUi(UI ui) {
		this.ui = ui;
	}

	/**
	 * @return the settings
	 */
	@Override
	public WikieTalkieSettings getSettings() {
		return settings;
	}

	/**
	 * @param settings
	 *            to set
	 */
	public void setSettings(WikieTalkieSettings settings) {
		this.settings = settings;
	}

	/**
	 * @return the resourceManager
	 */
	@Override
	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	/**
	 * @param resourceManager
	 *            to set
	 */
	public void setResourceManager(ResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	/**
	 * Falls back lazily to the default preference activity when none was set.
	 */
	@Override
	public Class getPreferenceActivityClass() {
		if (preferenceActivityClass == null) {
			preferenceActivityClass = WikieTalkiePreferenceActivity.class;
		}
		return preferenceActivityClass;
	}

	public int getSearchMethod() {
		return searchMethod;
	}

	@Override
	public void setSearchMethod(int searchMethod) {
		this.searchMethod = searchMethod;
	}

	public int getExpansionVersion() {
		return expansionVersion;
	}

	public void setExpansionVersion(int expansionVersion) {
		this.expansionVersion = expansionVersion;
	}

	/**
	 * @return the appData
	 */
	@Override
	public WikieTalkieAppDataSource getAppData() {
		return appData;
	}

	/**
	 * @param appData
	 *            the appData to set
	 */
	public void setAppData(WikieTalkieAppDataSource appData) {
		this.appData = appData;
	}

	/**
	 * @param purchaseController
	 *            the purchaseController to set
	 */
	public void setPurchaseController(PurchaseController purchaseController) {
		this.purchaseController = purchaseController;
	}

	@Override
	public InputManager getInputManager() {
		return this.inputManager;
	}

	@Override
	public LoadingState getState() {
		return this.state;
	}

	@Override
	public RemoteClient getRemoteClient() {
		return this.client;
	}

	/**
	 * Only destroys the TTS service; the manager object is kept, so initializeTTS can create the
	 * service on it again.
	 */
	private void resetTTS() {
		if (ttsManager != null) {
			ttsManager.destroyTts();
		}
	}

	/**
	 * Creates the manager once. It then rebuilds the service when the service was never
	 * initialized or the target language locale has changed since it was built; with no change,
	 * repeated calls do nothing.
	 */
	private void initializeTTS() {
		if (ttsManager == null) {
			ttsManager = new TextToSpeechManager(this, mainActivity);
		}

		if (!ttsManager.isTtsInitialized() || ttsManager.hasLocaleChanged(settings.getLocaleByTargetLanguage())) {
			resetTTS();
			ttsManager.createTtsService();
		}
	}

	/**
	 * @return the networkConnected
	 */
	public boolean isNetworkConnected() {
		return networkConnected;
	}

	/**
	 * Re-queries the connection only while the cached flag is false; once the flag is true it is
	 * returned as is.
	 */
	public boolean makeSureNetworkIsConnected() {
		if (!networkConnected) {
			networkConnected = settings.checkNetworkState();
		}
		return networkConnected;
	}

	/**
	 * @param networkConnected
	 *            the networkConnected to set
	 */
	public void setNetworkConnected(boolean networkConnected) {
		this.networkConnected = networkConnected;
	}

	// /////////////////////////////////////////////////////////////////

	// Implements some Controller interfaces

	/**
	 * @return the controller
	 */
	public Controller getController() {
		return this;
	}

	// speech recognition
	@Override
	public void startSpeechRecognition() {
		// Uses the in-app recognizer when one exists and plays the beep as listening starts. With
		// none, for example on API levels up to ECLAIR_MR1 where createNewSpeechRecognition
		// returns null, it falls back to the platform recognizer activity.
		ui.showTitle();

		if (speech != null) {
			speech.startListening();

			// Replaces any completion listener, such as the one set by playBeep, with an empty one
			// before the beep starts.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});

			player.start();
		} else {
			startNativeVoiceRecognizer();
		}
	}

	/**
	 * Waits 200 ms on the calling thread before ending listening; an interrupt cuts the wait short
	 * and is ignored. With no in-app recognizer, nothing happens.
	 */
	@Override
	public void stopSpeechRecognition() {
		if (speech != null) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException ie) {
			}
			speech.endListening();
		}
	}

	// search
	@Override
	public void search(WikiPage page, int fromType, boolean toCrosslink) {
		// Stores the built request as currentRequest before running it, as the overload that takes
		// a query and a domain also does.
		currentRequest = buildRequest(page, fromType, toCrosslink);
		search(currentRequest);
	}

	@Override
	public void search(String query) {
		// A plain query uses from-type 0 and the saved cross-link setting.
		search(query, 0, settings.isCrosslinkOn());
	}

	@Override
	public void search(String query, int fromType, boolean toCrosslink) {
		// With cross-link on, the query is looked up in the voice recognition language's domain;
		// otherwise it goes to the target domain. openSearch picks the domain the same way.
		search(query, settings.isCrosslinkOn() ? settings.getVoiceRecognitionLanguageDomain() : settings
				.getTargetDomain(), fromType, toCrosslink);
	}

	/**
	 * Wraps the query in a fresh WikiPage whose language code is the domain and whose title and
	 * from-anchor are the query. A null query, as from buildEmptyRequest or loadRandomPage, yields
	 * a page with no title.
	 */
	public Request buildRequest(String query, String domain, int fromType, boolean toCrosslink) {
		WikiPage page = new WikiPage();
		page.setLangCode(domain);
		page.setTitle(query);
		page.setFromAnchor(query);

		return buildRequest(page, fromType, toCrosslink);
	}

	public Request buildRequest(WikiPage page) {
		return buildRequest(page, 0, settings.isCrosslinkOn());
	}

	@Override
	public Request buildEmptyRequest(String domain) {
		// Passes a null query, so the request ends up with no raw query, query or anchor.
		return buildRequest(null, domain, 0, settings.isCrosslinkOn());
	}

	/**
	 * Links page and request both ways and copies the title into the raw query, the anchor and a
	 * query lower-cased with the target language locale. For example, the title Paris gives raw
	 * query Paris and query paris, while a null title leaves all three null. The page must not be
	 * null, and the wiki domains come from the voice recognition language, not from the page.
	 */
	public Request buildRequest(WikiPage page, int fromType, boolean toCrosslink) {
		Request request = new Request(0);
		page.setRequest(request);
		request.setPage(page);
		request.setRawQuery(page.getTitle());
		request.setQuery((page.getTitle() != null) ? page.getTitle().toLowerCase(settings.getLocaleByTargetLanguage())
				: null);
		request.setAnchor(page.getTitle());

		request.setToCrosslink(toCrosslink);
		request.setWikiDomains(settings.getVoiceRecognitionLanguage().getWikiDomains());
		request.setFromType(fromType);

		return request;
	}

	@Override
	public void search(String articleTitle, String domain) {
		search(articleTitle, domain, 0, settings.isCrosslinkOn());
	}

	@Override
	public void search(String query, String domain, int fromType, boolean toCrosslink) {
		currentRequest = buildRequest(query, domain, fromType, toCrosslink);
		search(currentRequest);
	}

	/**
	 * Runs a request two ways: WikiPageLoader fetches the article itself, and for most request
	 * types WikiSearchTask also runs a full-text search, whose results arrive later in
	 * onSearchSearchFinished. UI callbacks happen only while the UI reports ready.
	 */
	@Override
	public void search(Request request) {
		if (ui.isReady()) {
			ui.onSearch();
		}

		// clear off the current page
		currentPage = null;

		// load page
		if (WikiPageLoader.load(request, this)) {
			if (ui.isReady()) {
				ui.onLoadingPage();
			}
		}
		// run the full text search only for some request types
		if ((request.getFromType() < 9 || request.getFromType() > 13)
				&& (request.getFromType() != 6)
				&& (settings.getAppMode() != 1 || (settings.getAppMode() == 1 && (request.getFromType() == 2
						|| request.getFromType() == 8 || request.getFromType() == 7)))) {

			// Reached when the from-type is outside 9 to 13 and is not 6, and, in app mode 1, only
			// for types 2, 7 or 8. For example, a spoken query (type 7) searches in every mode, a
			// language-link click (type 3) searches except in mode 1, and type 10 never does.
			if (WikiSearchTask.search(request, this, 0)) {
				// Raw queries starting with id: still run the search but skip the onSearchSearch
				// UI call.
				if (!request.getRawQuery().startsWith("id:")) {
					if (ui.isReady()) {
						ui.onSearchSearch();
					}
				}
			}
		}
	}

	/**
	 * Flags the UI for recreation and drops its pager state; onResume then sees the flag and
	 * restarts the app instead of resuming.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (ui != null) {
			ui.setRequiresRecreation();
			ui.setPagerAdapter(null);
			ui.resetPageState();
		}
	}

	/**
	 * Dispatches menu and action bar items. The home item first closes search input or suggestions
	 * through the back handling, and otherwise toggles the drawer. The method returns false for
	 * every item it handles and true for any other id.
	 */
	@Override
	public boolean onOptionsItemSelected(Activity activity, MenuItem menuItem) {

		int itemId = menuItem.getItemId();

		boolean returnSelected = false;

		if (itemId == android.R.id.home) {
			if (ui.isSearchInputing() || ui.getMainView().isSuggestionViewShowing()) {

				// keep the suggestion view showing only while the input is
				// active and the suggestions are showing
				SearchInputView searchInputView = ui.getSearchInputView();
				// Keeps the suggestions visible after focus is lost only when input is active and
				// the suggestions are already showing; either condition alone lets them hide.
				searchInputView.setKeepShowingSuggestionViewEvenLosingFocus(ui.isSearchInputing()
						&& ui.getMainView().isSuggestionViewShowing());

				this.onBackKeyPressed();

			} else if (ui.isDrawerOpen()) {
				ui.closeDrawer();
			} else {
				ui.openDrawer();
			}
		} else if (itemId == R.id.menuItemPreferences) {
			this.showPreferences(activity);
		} else if (itemId == R.id.menuItemThemes) {
			this.showThemeChooser();
		} else if (itemId == R.id.menuItemAbout) {
			this.showInfo();
		} else if (itemId == R.id.menuItemRate) {
			settings.getMarket().goToMarketById(getPackageName());
		} else if (itemId == R.id.menuItemDonate) {
			this.startDonationActivity();
		} else if (itemId == R.id.menuItemLoadFullArticle) {
			this.loadFullArticle();
		} else if (itemId == R.id.menuItemShare) {
			showShareOptions();
		} else if (itemId == R.id.menuItemTweet) {
			shareToSocialNetwork(SNTwitter.TYPE);
		} else if (itemId == R.id.menuItemFindOnPage) {
			ui.getArticleView().invokeFindOnPage();
		} else if (itemId == R.id.menuItemExpandOrCollapse) {
			ui.getArticleView().expandOrCollapsePage();
		} else {
			returnSelected = true;
		}

		return returnSelected;
	}

	/**
	 * Does nothing until a page is shown; otherwise it switches to the full article view and
	 * starts parsing, with the page title as the query.
	 */
	@Override
	public void loadFullArticle() {
		if (currentPage != null) {
			ui.goToFullArticleView();
			startFullArticleLoadingThread(currentPage.getTitle(), currentPage);
		}
	}

	private void showShareOptions() {
		this.shareCurrentPage();
	}

	@Override
	@SuppressLint("NewApi")
	public void showThemeChooser() {
		int currentThemeIndex = settings.getThemeIndex();

		AlertDialog.Builder builder = DialogFactory.getBuilder(context, -1)
				.setTitle(R.string.choose_theme)
				.setSingleChoiceItems(R.array.available_themes_default, currentThemeIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Reads the checked row rather than whichButton. Picking the
								// current theme only dismisses the dialog, while a different one
								// is applied and the app restarts.
								int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
								if (settings.getThemeIndex() != index) {
									setThemeByIndex(index);
								}
								dialog.dismiss();
							}
						});

		// The dialog icon is set only on Honeycomb or later.
		if (AndroidUtils.getAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			builder.setIcon(android.R.drawable.ic_menu_manage);
		}

		Dialog dialog = builder.create();

		showDialog(dialog);
	}

	/**
	 * Maps index 0 to the light theme and 1 to the dark theme; any other index keeps the light
	 * default. The UI is flagged for recreation before the restart.
	 */
	protected void setThemeByIndex(int index) {
		int themeId = R.style.AppTheme_Light;
		if (index == 0) {
			themeId = R.style.AppTheme_Light;
		} else if (index == 1) {
			themeId = R.style.AppTheme_Dark;
		}
		setThemeUsage(themeId);

		setTheme(themeId);
		ui.setRequiresRecreation(true);

		// restart so the new theme takes effect
		quitOrRestart(true);
	}

	/**
	 * Makes the activity the current context, since showPreference starts the preference screen
	 * through context cast to Activity.
	 */
	protected void showPreferences(Activity activity) {
		this.context = activity;
		this.showPreference(0);
	}

	// *** Help
	@Override
	public void showInfo() {
		this.showInfo(true);
	}

	// for voice recognition
	@Override
	public void onSpeechRecognitionError() {

		// Shows the recognizer's error text, then recreates the recognizer when it reported busy.
		// The platform recognizer activity is launched only when no result was obtained and either
		// the device is older than Honeycomb or the error was anything other than a speech
		// timeout. On newer devices a timeout only shows the error.
		if (speech != null) {
			ui.showErrorInfo(speech.getErrorInfo());

			// if it's busy, let's recreate it
			if (speech.getErrorCode() == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
				speech.destroyRecognizer();
				speech = createNewSpeechRecognition();
			}

			if ((AndroidUtils.getAndroidVersion() < Build.VERSION_CODES.HONEYCOMB && !speech.hasResult())
					|| ((speech.getErrorCode() != SpeechRecognizer.ERROR_SPEECH_TIMEOUT) && !speech.hasResult())) {
				startNativeVoiceRecognizer();
			}
		}
	}

	/**
	 * Echoes the spoken text, records it in the input manager and searches it with from-type 7,
	 * which the full-text search rule in search(Request) accepts in every app mode.
	 */
	@Override
	public void onSpeechResultsReceived(String speech) {
		ui.showInput(speech);
		inputManager.insert(speech);
		search(speech, 7, settings.isCrosslinkOn());
	}

	/**
	 * Closes the app database and pauses services on every pause. TTS and the connectivity
	 * receiver are released only when the pause is not caused by the platform speech recognizer,
	 * so they survive that round trip.
	 */
	@Override
	public void onPause() {
		services.onPause();
		appData.close();
		if (!nativeVoiceRecognizerOnTop) {
			resetTTS();
			deregisterMessageReceiver();
		}
	}

	/**
	 * A pending recreation restarts the app and skips the rest. Otherwise storage and services
	 * reopen. Unless the app is returning from the platform recognizer, TTS and the connectivity
	 * receiver are set up again and the current page is checked. The recognizer flag is cleared in
	 * either case.
	 */
	@Override
	public void onResume() {
		if (ui.recreationRequried()) {
			quitOrRestart(true);
		} else {
			if (appData != null) {
				appData.open();
			}

			if (services != null) {
				services.onResume();
			}

			if (!nativeVoiceRecognizerOnTop) {
				initializeTTS();
				registerMessageReceiver();

				reloadPage(true);
			}

			nativeVoiceRecognizerOnTop = false;
		}
	}

	/**
	 * Restores what the main view shows. With a shown page whose load did not end in not-found, a
	 * resume leaves it alone, while a non-resume call redisplays it, loading the mobile main page
	 * URL for the synthetic Main Page when the internet is reachable. Without such a page, the
	 * previous history entry is shown, or else the placeholder abstract and the default page.
	 */
	private void reloadPage(final boolean fromResume) {
		if (ui != null && ui.isReady()) {
			// The Runnable is run directly, so its body executes synchronously on the calling
			// thread, and the name set inside applies to that thread.
			new Runnable() {
				@Override
				public void run() {
					Thread.currentThread().setName("PageReloadingTask");
					if (currentPage != null && currentPage.getRequest() != null
							&& currentPage.getRequest().getResponseCode() != Constants.STATUS_PAGE_NOT_FOUND) {
						if (!fromResume) {
							if (currentPage.getTitle().equals("Main Page") && (currentPage.getUrl() != null)
									&& watchDog.hasInternet()) {
								ui.loadUrl(currentPage.getUrl());
							} else {
								loadArticleAbstract(currentPage);
								displayFullArticle(currentPage);
							}
						}
					} else {
						// currentPage wasn't loaded in the previous launch
						WikiPage page = history.getPageHistory().getPrev();
						if (page != null) {
							currentPage = page;
							loadArticleAbstract(currentPage);
							displayFullArticle(currentPage);
						} else {
							currentPage = null;
							currentAbs = null;
							ui.refreshUiText(getCurrentPageAbstract());
							loadDefaultPage();
						}
					}
				}
			}.run();
		}
	}

	/**
	 * Each call makes a new connectivity receiver. deregisterMessageReceiver unregisters it and
	 * clears the field, so onPause and onDestroy can both call it without unregistering twice.
	 */
	private void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		registerReceiver(messageReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void deregisterMessageReceiver() {
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
			messageReceiver = null;
		}
	}

	/**
	 * Converts the container size to an area; for example, 400 by 300 gives 120000.
	 */
	@Override
	public void setMaximunAbstractLength(double width, double height) {
		Log.e(LOG_TAG, "container size: (" + width + ", " + height + ")");
		int area = (int) (width * height);
		setMaximunAbstractLength(area);
	}

	/**
	 * Estimates how many characters fit as 80 percent of the area divided by the square of the
	 * font size. For example, 120000 * 0.8 / (20 * 20) = 240. The result is only logged.
	 */
	public void setMaximunAbstractLength(int area) {
		int fontSize = settings.getFontSize();
		int len = (int) (area * 0.8 / (fontSize * fontSize));
		Log.e(LOG_TAG, "Maximum abstract text length: (" + len + ")");
	}

	@Override
	public String getWikipediaName() {
		return resourceManager.getWikipediaName(settings.getTargetDomain());
	}

	/**
	 * Lazily creates a placeholder abstract holding the short help text, so callers get a non-null
	 * value before any page loads. Setting the abstract to null brings the placeholder back on the
	 * next call.
	 */
	@Override
	public WikiAbstract getCurrentPageAbstract() {
		if (currentAbs == null) {
			currentAbs = new WikiAbstract("", context.getResources().getString(R.string.app_help_short));
		}

		return currentAbs;
	}

	@Override
	public void setCurrentPageAbstract(WikiAbstract wikiAbs) {
		this.currentAbs = wikiAbs;
	}

	/**
	 * Handles the loader's result. A non-OK response code replaces the page text with a message
	 * and shows the main view. Otherwise the page goes into history when it has a request, and
	 * loading of its language links starts. In every case the abstract is displayed, and it is
	 * spoken when TTS is on and available.
	 */
	@Override
	public void onAbstractLoaded(WikiPage page) {
		if (page.getRequest() != null && page.getRequest().getResponseCode() != Constants.STATUS_OK) {
			int responseCode = page.getRequest().getResponseCode();
			if (responseCode == Constants.STATUS_PAGE_NOT_FOUND) {
				page.setAbstract(String.format(resourceManager.getString(R.string.page_not_exist), page.getRequest()
						.getQuery()));
			} else if (responseCode >= Constants.STATUS_IN_OTHER_PART_FULL && responseCode < 800) {
				// an extension part is missing
				int partNum = responseCode % 100;
				// The last two digits of the code give the missing part number. A code ending in
				// 03 gives part 3, a store link to the extension package named after the default
				// domain followed by 3, and a message naming part 4. The bundled image links to
				// that package.
				page.setImageUrl("Market", "file:///android_asset/images/en_generic_rgb_wo_45.png");
				page.setOnImageClickLink(settings.getMarket().getMarketUrl(
						extPackageName + "." + getSettings().getDefaultDomain() + partNum));

				String missPartHtml = String.format(resourceManager.getString(R.string.page_ext_part_required),
						page.getTitle(), partNum + 1);

				// Codes from STATUS_IN_OTHER_PART up only replace the abstract. Lower codes in the
				// range also store the message as an HTML info block in the page's full text, with
				// text format 2, so startFullArticleLoadingThread displays it without parsing.
				if (responseCode >= Constants.STATUS_IN_OTHER_PART) {
					page.setAbstract(missPartHtml);
				} else {
					WikiAbstract abs = new WikiAbstract(page);
					abs.setWithHeaderInfo(false);
					abs.setInfoBlockText(missPartHtml);
					String infoBlock = abs.createHtmlContent("", "center", -1);

					page.setTextFormat(2);
					page.setText(infoBlock);
					page.setHasFullText(true);
					page.setNotes(missPartHtml);
				}
			} else if (responseCode >= 800 && responseCode < 900) {
				// Codes 800 to 899 show the search engine error; any other non-OK code keeps the
				// page's abstract as it is.
				page.setAbstract(resourceManager.getString(R.string.error_search_engine));
			}

			ui.goToMainView();
		} else {
			if (page.getRequest() != null) {
				history.getPageHistory().insert(page);
			}

			WikiPageLangLinkLoader.load(this, page, page.getTitle(), page.getLangCode());
		}

		loadArticleAbstract(page);

		// TTS is prepared for every loaded abstract, so a locale change since the last page
		// rebuilds the service before speaking.
		initializeTTS();
		if (settings.isTtsOn() && isTtsServiceAvailable()) {
			ttsManager.speak(currentAbs.getAbstract());
		}
	}

	/**
	 * Offers the voice search package from the app store only on a first run of a store install
	 * where no recognition service and neither package is present. API level ECLAIR_MR1 gets the
	 * package with the .x suffix plus an extra note, later levels get the other package, and
	 * earlier levels leave marketUri null and only get an incompatibility notice.
	 */
	@Override
	public void onCreateCheck() {
		if (!settings.hasVoiceRecognitionService() && settings.isFirstTimeRun()
				&& settings.getMarket().isFromGooglePlayStore()
				&& !AndroidUtils.doesPackageExist2("com.google.android.voicesearch", context)
				&& !AndroidUtils.doesPackageExist2("com.google.android.voicesearch.x", context)) {
			Uri marketUri = null;

			if (AndroidUtils.getAndroidVersion() == Build.VERSION_CODES.ECLAIR_MR1) {
				marketUri = Uri.parse("market://details?id=com.google.android.voicesearch.x");
			} else if (AndroidUtils.getAndroidVersion() > Build.VERSION_CODES.ECLAIR_MR1) {
				marketUri = Uri.parse("market://details?id=com.google.android.voicesearch");
			}

			if (marketUri != null) {
				final Uri uri = marketUri;
				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							context.startActivity(marketIntent);
						} catch (ActivityNotFoundException e) {
							// If no app can open the store link, an alert says so instead of the
							// exception escaping.
							showAlertDialog(resourceManager.getString(R.string.alert_dialog_title), 
															resourceManager.getString(R.string.unable_to_launch_market_app), 
															DialogFactory.createDissmissListener((Activity) context), null, false);
						}
					}
				};

				String message;
				if (AndroidUtils.getAndroidVersion() == Build.VERSION_CODES.ECLAIR_MR1) {
					message = resourceManager.getString(R.string.needs_google_voice_search_package) + " "
							+ resourceManager.getString(R.string.additional_info_for_android_21);
				} else {
					message = resourceManager.getString(R.string.needs_google_voice_search_package);
				}
				showAlertDialog(resourceManager.getString(R.string.alert_dialog_title), message,
								okListener, DialogFactory.createDissmissListener((Activity) context),
								true);
			} else {
				showAlertDialog(resourceManager.getString(R.string.alert_dialog_title),
												resourceManager.getString(R.string.google_voice_package_incompatible),
												DialogFactory.createDissmissListener((Activity) context), null, false);
			}
		}
	}

	/**
	 * Builds a two-button dialog from the factory and shows it through the base class; a false
	 * cancelable stops the back key from closing it.
	 */
	private void showAlertDialog(String title, String message, DialogInterface.OnClickListener okListener,
									DialogInterface.OnClickListener cancelListner,
									boolean cancelable) {

		Dialog dialog = 
						DialogFactory.createDialogBuilder(context, -1, 
																						title, 
																						message, 
																						okListener, 
																						cancelListner)
						.create();

		dialog.setCancelable(cancelable);

		showDialog(dialog);
	}

	/**
	 * Marks the UI for recreation and releases TTS, the recognizer and the receiver. Clearing the
	 * abstract lets getCurrentPageAbstract rebuild the placeholder.
	 */
	@Override
	public void onDestroy() {
		if (ui != null) {
			ui.setRequiresRecreation();
		}

		resetTTS();

		if (speech != null) {
			speech.destroyRecognizer();
			speech = null;
		}

		this.setCurrentPageAbstract(null);
		deregisterMessageReceiver();
	}

	/**
	 * Plays the beep with a completion listener that only sleeps 10 ms on the callback thread.
	 */
	@Override
	public void playBeep() {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ie) {

				}
			}
		});

		player.start();
	}

	// Implements Observer
	@Override
	public void update(Observable observable, Object data) {
		// Reacts only to settings notifications. The argument is read as an Integer setting type;
		// null or any non-Integer value leaves SETTING_UPDATE_NOTHING, and nothing happens.
		if (observable instanceof WikieTalkieSettings) {
			int settingType = WikieTalkieSettings.SETTING_UPDATE_NOTHING;
			if (data != null) {
				try {
					settingType = (Integer) data;
				} catch (Exception ex) {

				}
			}

			switch (settingType) {
			case WikieTalkieSettings.SETTING_UPDATE_FAVORITE_LANGUAGE:
				// Without cross-link, the target wiki follows the favorite language, so the target
				// is refreshed before the recognizer.
				if (!settings.isCrosslinkOn()) {
					onTargetWikiUpdated();
				}
				onVoiceRecognitionLanguageUpdated();
				break;
			case WikieTalkieSettings.SETTING_UPDATE_TARGET_WIKI:
				// A target wiki change matters only with cross-link on; with it off, the favorite
				// language decides the domain.
				if (settings.isCrosslinkOn()) {
					onTargetWikiUpdated();
				}
				break;
			case WikieTalkieSettings.SETTING_UPDATE_CROSSLINK_ENABLED:
				// Turning cross-link off resets the target domain to the favorite voice language;
				// in both branches the target wiki is refreshed.
				if (!settings.isCrosslinkOn()) {
					settings.setTargetDomain(settings.getFavoriteVoiceRegcontionLanguage());
					onTargetWikiUpdated();
				}
				if (settings.isCrosslinkOn()) {
					onTargetWikiUpdated();
				}
				break;
			case WikieTalkieSettings.SETTING_UPDATE_PAGE_FONT_SIZE:
				onPageFontSizeChanged();
				break;
			case WikieTalkieSettings.SETTING_UPDATE_AUTO_LOAD_FULL_ARTICLE:
				// Rebuilds the options menu on the main activity, so mainActivity must be set; the
				// call exists from API level 11.
				this.mainActivity.invalidateOptionsMenu();
				break;
			case WikieTalkieSettings.SETTING_UPDATE_TTS_STATUS:
				onTtsStatusUpdated();
				break;
			default:
				break;
			}
		}
	}

	// Update some settings
	private void onPageFontSizeChanged() {
		// fill the font size css template with sizes relative to the chosen one
		int fontSize = settings.getFontSize();
		// Fills the CSS template with five sizes derived from the chosen one, in the order size,
		// +1, +2, -3, +3. For size 16 that is 16, 17, 18, 13 and 19.
		WikiPageBase
				.setInlineCss(String.format(resourceManager.loadFontCssTemplate(), fontSize, fontSize + 1, fontSize + 2,
						fontSize - 3, fontSize + 3));
	}

	/**
	 * Points the API at the new target domain and re-prepares TTS, which rebuilds the service if
	 * the target language locale changed.
	 */
	private void onTargetWikiUpdated() {
		initializeTTS();
		WikiApi.getInstance().getApiConfig().setDomain(settings.getTargetDomain());
	}

	private void onTtsStatusUpdated() {
		ui.setTtsStatus(settings.isTtsOn());
	}

	/**
	 * Rebuilds the recognizer only when the favorite language differs from the current one,
	 * ignoring case, and then updates the language label and clears the info loader's list. The
	 * featured feed reloads on every call, even when the language is unchanged.
	 */
	@Override
	public void onVoiceRecognitionLanguageUpdated() {
		String langCode = settings.getFavoriteVoiceRegcontionLanguage();

		if (!currentVoiceRecognitionLangCode.equalsIgnoreCase(langCode)) {
			// release the old voice recognition engine
			if (speech != null) {
				speech.destroyRecognizer();
			}

			// create one for the new language
			speech = createNewSpeechRecognition();

			currentVoiceRecognitionLangCode = langCode;

			setLanguageInfo(langCode);

			WikiInfoLoader.clearList();
		}

		loadFeaturedFeed();
	}

	public void setTitle() {
		ui.setTitle(resourceManager.getString(R.string.app_name));
	}

	public void setLanguageInfo() {
		setLanguageInfo(currentVoiceRecognitionLangCode);
	}

	/**
	 * Looks the language up with the country first, then with the bare code; for example, pt with
	 * country BR tries pt_BR and then pt. An empty country gives a key ending in an underscore
	 * before the fallback. Nothing is shown when neither lookup matches or ui is null.
	 */
	public void setLanguageInfo(String langCode) {
		String countryCode = settings.getVoiceLangCountryCode();
		ResourceManager.VoiceLanguage voiceLang = resourceManager.getVoiceLanguage(langCode + "_" + countryCode);
		if (voiceLang == null) {
			voiceLang = resourceManager.getVoiceLanguage(langCode);
		}
		if (voiceLang != null) {
			String info = voiceLang.langNative;
			// show the native name of the voice language
			if (ui != null) {
				ui.setLanguageInfo(info);
			}
		}
	}

	/**
	 * Asks the settings for the current connection and passes the result to the monitor. When
	 * offline, the UI is marked not ready, except in app mode 2.
	 */
	public void checkNetworkState() {
		if (settings.checkNetworkState()) {
			this.getNetworkMonitor().setNetworkConnected(true);
			this.getNetworkMonitor().setJob(0);
		} else {
			this.getNetworkMonitor().setNetworkConnected(false);

			if (settings.getAppMode() != 2) {
				ui.setReadyStatus(false);
			}
		}
	}

	/**
	 * Returns null on API levels up to ECLAIR_MR1, which makes startSpeechRecognition use the
	 * platform recognizer activity. Otherwise it builds a recognizer bound to the main activity
	 * for the favorite language and country.
	 */
	private SpeechRecognition createNewSpeechRecognition() {
		SpeechRecognition newSpeech = null;
		if (AndroidUtils.getAndroidVersion() <= Build.VERSION_CODES.ECLAIR_MR1) {
			newSpeech = null;
		} else {
			String langCode = settings.getFavoriteVoiceRegcontionLanguage();
			String countryCode = settings.getVoiceLangCountryCode();

			newSpeech = new SpeechRecognition(this, mainActivity);
			newSpeech.updateVoiceRecognitionLanguage(langCode, countryCode);
		}

		return newSpeech;
	}

	/**
	 * Joins language and country with an underscore; for example, en and AU give en_AU, and a null
	 * or empty country gives just en.
	 */
	public String getLocaleString() {
		String langCode = settings.getFavoriteVoiceRegcontionLanguage();
		String countryCode = settings.getVoiceLangCountryCode();

		StringBuffer lc = new StringBuffer(langCode);

		if (countryCode != null && countryCode.length() > 0) {
			lc.append("_" + countryCode);
		}

		return lc.toString();
	}

	/**
	 * Called through the message handler for codes 888 and 999. Coming online marks a ready UI as
	 * ready again. Going offline marks it not ready, except in app mode 2. Services are told in
	 * both cases.
	 */
	@Override
	public void onNetworkStateChanged(boolean networkConnected) {
		if (networkConnected) {
			if (ui != null && ui.isReady()) {
				ui.setReadyStatus(true);
			}
			if (services != null) {
				services.onNetworkBackOn();
			}
		} else {
			if (settings.getAppMode() != 2 && ui != null && ui.isReady()) {
				ui.setReadyStatus(false);
			}

			if (services != null) {
				services.onNetworkOffline();
			}
		}
	}

	@Override
	public Handler getMessageHandler() {
		return this.msgHandler;
	}

	/**
	 * Returns null when the current context is not an Activity, such as the application context
	 * set in onCreate.
	 */
	@Override
	public Display getDisplay() {
		return context instanceof Activity ? ((Activity) context).getWindowManager().getDefaultDisplay() : null;
	}

	/**
	 * Fetches, binds and starts the shared monitor only on the first call; later calls, such as
	 * from onFinishActivityCreation, leave it running.
	 */
	public void startWatchDog() {
		if (watchDog == null) {
			watchDog = NetworkMonitor.getInstance();
			watchDog.setController(this);
			watchDog.start();
		}
	}

	public void refreshUI() {
		ui.refreshUiText(getAppInstance().getCurrentPageAbstract());
	}

	/**
	 * Does nothing until the main view exists. It then creates the in-app recognizer, but only
	 * when the device has a recognition service, and shows the current abstract.
	 */
	@Override
	public void onMainViewReady() {
		if (ui.getMainView() != null) {
			// Get the voice recognition engine
			if (settings.hasVoiceRecognitionService()) {
				speech = createNewSpeechRecognition();
			}
			refreshUI();
		}
	}

	/**
	 * Posts to the handler made in initializeOnMainThread, so the content is handled on the main
	 * thread whichever thread calls this. The handler expects content to be a MessagePackage.
	 */
	@Override
	public void sendMessage(int msgId, MessagePackage content) {
		Message msg = Message.obtain();
		msg.what = msgId;
		msg.obj = content;
		getMessageHandler().sendMessage(msg);
	}

	/**
	 * Runs on the main thread through message 1111, and obj must be the Integer network type. Only
	 * sub-id 1, which onAppAuthorized sends, is handled: it updates the drawer profile and shows a
	 * dialog whose follow button runs addPeopleInNetwork on a background task.
	 */
	public void onSocialNetworkStatusUpdated(int subId, Object obj) {
		final int type = (Integer) obj;
		// 1: the app has been authorized
		if (subId == 1) {
			// Messages queued before authorization are sent now; a sign-in from the drawer has no service yet.
			if (services.getSocialNetworkService() != null && services.getSocialNetworkService().getQueueSize() > 0) {
				services.getSocialNetworkService().startMessageHandlingTask();
			}

			ui.getDrawers().getLeftDrawer().updateProfile(sn.getSocialNetwork(type));
			DialogInterface.OnClickListener followMeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							try {
								sn.getSocialNetwork(type).addPeopleInNetwork();
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(LOG_TAG, "Error in adding the app to user's social network");
							}
							return null;
						}

					}.execute();

					dialog.dismiss();
				}
			};

			String message = context.getResources().getString(R.string.app_name) + " "
					+ context.getResources().getString(R.string.app_authorized);
			AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context, -1, SocialNetwork.SOCIAL_NETWORKS.get(type).toUpperCase(settings.getLocale()), message);
			builder.setIcon(Resources.getIconResourceId(type, settings.isLightThemeUsed()));

			builder.setPositiveButton(R.string.follow_me, followMeListener);
			builder.setNegativeButton(R.string.alert_dialog_ok, DialogFactory.dismissMeListener);
			Dialog dialog = builder.create();
			showDialog(dialog);
		}
	}

	/**
	 * Receives message 444 and turns it into a toast; the sub-id picks the text, and the object,
	 * when present, is the shared title.
	 */
	public void onComplaint(int complaint, Object object) {
		complainsWithToast(complaint, object);
	}

	/**
	 * Runs on the main thread through message 666 after parsing. If the parsed page's abstract is
	 * too short, it is rebuilt from the parsed text and shown before the full article is
	 * displayed.
	 */
	public void onFullArticleReady(final WikiPage page) {
		new Runnable() {

			@Override
			public void run() {
				Thread.currentThread().setName("OnFullArticleReadyTask");

				if (!page.isAbstractLongEnough()) {
					page.loadAbstract();
					loadArticleAbstract(page);
				}

				displayFullArticle(page);
			}

		}.run();
	}

	public void onTtsReady() {
		setTtsStatus();
	}

	/**
	 * Shows the feed in the main view's mixed tab when a UI exists, and notifies the widget of
	 * changed data in every case.
	 */
	public void onFeaturedFeedLoaded(int feedType, ArrayList<WikiPage> feedList) {
		if (ui != null) {
			ui.getMainView().getMixedTabView().displayFeed(feedType, feedList);
		}

		// update the featured article widget.
		WidgetManager.getInstance(context).sendWidgetDataChangeMessage(context);
	}

	@Override
	public void loadFeaturedFeed() {
		WikiInfoLoader.loadFeaturedFeed(this);
	}

	/**
	 * Reached through message 555 only while loading. It clears the loading flag, shows the ready
	 * hint and hides the progress bar.
	 */
	public void onFullArticleReadyForViewing() {
		state.setLoading(false);

		ui.setFullArticleReadyHintStatus(true);
		ui.showFullArticleReadyHint();
		ui.getArticleView().hideProgressBar();
	}

	/**
	 * Each screen page reports readiness through message 777: the full article page loads the
	 * default page and the main page prepares speech. Once the UI reports ready, three stored
	 * settings are replayed through update, so the domain, language and font CSS are applied. Then
	 * the page is reloaded and the main view is shown.
	 */
	public void onScreenPageReady(int index) {
		switch (index) {
		case WikieTalkieFragment.INDEX_PAGE_FULL_ARTICLE:
			onFullArticleViewReady();
			ui.setPageState(2);
			break;
		case WikieTalkieFragment.INDEX_PAGE_MAIN:
			onMainViewReady();
			ui.setPageState(1);
			break;
		default:
			break;
		}

		if (ui.isReady()) {
			settings.informObserver(WikieTalkieSettings.SETTING_UPDATE_TARGET_WIKI);
			settings.informObserver(WikieTalkieSettings.SETTING_UPDATE_FAVORITE_LANGUAGE);
			settings.informObserver(WikieTalkieSettings.SETTING_UPDATE_PAGE_FONT_SIZE);

			onPagesReady();

			ui.showTitle();
			ui.goToMainView();
			ui.onMainViewShowing();
		}
	}

	private void onPagesReady() {
		this.reloadPage(false);
	}

	private void onFullArticleViewReady() {
		if (ui.getArticleView() != null) {
			loadDefaultPage();
		}
	}

	/**
	 * Shows the bundled default page together with its bundled language links; nothing happens
	 * before the UI is ready.
	 */
	private void loadDefaultPage() {
		WikiPage page = getResourceManager().getDefaultPage();

		if (ui != null && ui.isReady()) {
			ui.loadArticlePage(page);
			WikiPageLangLinkLoader.load(this, page, page.getTitle(), page.getLangCode(),
					getResourceManager().loadDefaultLanguageLinks());
		}
	}

	/**
	 * Makes the page current and shows its abstract. When no page was shown before, the options
	 * menu is rebuilt on Honeycomb or later. An empty abstract is derived from the parsed sections
	 * when there are any. With auto-load off, the main view is shown; with it on, the current view
	 * stays.
	 */
	public void loadArticleAbstract(WikiPage page) {
		if (currentPage == null) {
			if (AndroidUtils.getAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				mainActivity.invalidateOptionsMenu();
			}
		}

		currentPage = page;

		if ((page.getAbstract() == null || page.getAbstract().length() == 0) && page.countParsedSections() > 0) {
			page.loadAbstract();
		}

		getCurrentPageAbstract().update(page);

		if (ui.isReady()) {
			ui.onFinishedLoadingPage();
			ui.refreshUiText(getCurrentPageAbstract());
			ui.showTitle();
			if (!settings.isAutoLoadFullPageOn()) {
				ui.goToMainView();
			}
		}
	}

	/**
	 * Converts the page to HTML and marks loading, so that message 555 can finish it, then hands
	 * the page to the full article view.
	 */
	@Override
	public void displayFullArticle(WikiPage page) {
		page.setHtml(new WikiHtml().toHtml(page));

		state.setLoading(true);

		ui.enableViewPager();
		ui.showFullArticle(page);
	}

	@Override
	public void speekNow() {
		ui.showSpeakNowInfo(resourceManager.getString(R.string.speak_now));
	}

	/**
	 * Parsing callback. The page is cached when both the history and the setting allow it, then
	 * posted as message 666 so that onFullArticleReady runs on the main thread.
	 */
	@Override
	public void onFinishParsing(WikiPage page) {
		// cache the parsed page
		if (history.isCacheEnabled() && settings.isCacheEnabled()) {
			history.save(page);
		}

		sendMessage(666, new MessagePackage(page));
	}

	@Override
	public void onParsingError(String msg) {
		Log.e(LOG_TAG, (msg == null) ? "Unknow error happened" : msg);
	}

	@Override
	public void showLoadingFullArticleProgressBar() {
		ui.onLoadingFullArticle();
	}

	/**
	 * Handles back on release only if onKeyDown started tracking it and it was not canceled, and
	 * in that case consumes it.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean retVal = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.isTracking() && !event.isCanceled()) {
				this.onBackKeyPressed();
				retVal = true;
			}
			break;
		}

		return retVal;
	}

	/**
	 * The search key opens the search prompt. Back is only tracked here so that onKeyUp handles
	 * it, and on API levels above Honeycomb a back press with modifiers is not tracked. Back
	 * returns false here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean hasNoModifiers = true;

		if (AndroidUtils.getAndroidVersion() > Build.VERSION_CODES.HONEYCOMB) {
			hasNoModifiers = event.hasNoModifiers();
		}

		boolean retVal = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			ui.promptSearch();
			retVal = true;

			break;
		case KeyEvent.KEYCODE_BACK:
			if (hasNoModifiers) {
				event.startTracking();
			}
			break;
		}

		return retVal;
	}

	/**
	 * Back on the root view goes through goBackOnePageOrQuit instead of quitting directly.
	 */
	@Override
	protected void quit() {
		goBackOnePageOrQuit();
	}

	/**
	 * Steps back one page when history has a previous page other than the current one. Otherwise
	 * it leaves the full article view, or on the main view counts presses and quits on the third.
	 * With backKeyCount at 0, the first press makes it 1, the second makes it 2, and the third
	 * quits; the counter resets only in init(Context) and quitOrRestart.
	 */
	protected void goBackOnePageOrQuit() {

		WikiPage page = history.getPageHistory().getPrev();

		if (page != null && page != currentPage) {
			loadPage(page);
		} else {
			if (ui.isInFullAriticleView()) {
				ui.goToMainView();
			} else {
				if (backKeyCount > 1) {
					super.quit();
				} else {
					backKeyCount++;
				}
			}
		}
	}

	/**
	 * Shows the given page: its abstract, its full article and the language link drawer.
	 */
	@Override
	public void loadPage(WikiPage page) {
		loadArticleAbstract(page);
		displayFullArticle(page);
		onLangLinksReady(page);
	}

	/**
	 * Stores the TTS switch both in memory and in preferences.
	 */
	@Override
	public void enableTTS(boolean b) {
		settings.setTtsStatus(b);
		settings.updatePreference("pref_tts_status", b);
	}

	/**
	 * Needs initializeTTS to have created the manager first.
	 */
	@Override
	public boolean isTtsServiceAvailable() {
		return this.ttsManager.isTtsServiceAvailable();
	}

	@Override
	public void setTtsStatus() {
		if (ui != null && ui.isReady()) {
			ui.showTtsStatus();
			onTtsStatusUpdated();
		}
	}

	@Override
	public void onFinishActivityCreation() {
		if (settings.isFirstTimeRun()) {
			settings.hasRunFirstTime();
		}

		startWatchDog();
		checkNetworkState();
	}

	/**
	 * Shows the item only for a titled page that has no HTML yet and is not the synthetic Main
	 * Page, with auto-load off and the internet reachable.
	 */
	@Override
	public boolean needsToShowLoadFullArticleMenuItem() {
		return (currentPage != null && currentPage.getTitle() != null && currentPage.getHtml() == null
				&& !currentPage.getTitle().equals("Main Page") && !settings.isAutoLoadFullPageOn()
				&& watchDog != null && watchDog.hasInternet());
	}

	/**
	 * Sets up the action bar menu and the language label, then hides the donation item when ads
	 * are on or donation is disabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		if (ui != null) {
			ui.getActionBarMenu().initializeMenuForActionBar(menu);
			ui.checkCurrentView();

			this.setLanguageInfo();
		}

		// hide the donation item when ads are shown or donation is off
		if (settings.hasAd() || !settings.toShowDonation()) {
			MenuItem item = menu.findItem(R.id.menuItemDonate);
			if (item != null) {
				item.setVisible(false);
			}
		}

		return false;
	}

	@Override
	public void showPreference() {
		this.showPreference(0);
	}

	/**
	 * context must be an Activity, since the preference screen is started for a result through it.
	 * The operation extra selects what the screen opens with: 0 from here, 1 for the voice
	 * language and 2 for the target wiki.
	 */
	public void showPreference(int operation) {
		Intent intent = new Intent(context, this.getPreferenceActivityClass());
		intent.putExtra("OPERATION", operation);

		((Activity) context).startActivityForResult(intent, ACTIVITY_PREFERENCES);
	}

	@Override
	public void showFavoriteVoiceRecognitionLanguageSetting() {
		this.showPreference(1);
	}

	@Override
	public void showPreferenceTargetWiki() {
		// two cases based on Crosslink status
		if (settings.isCrosslinkOn()) {
			this.showPreference(2);
		} else {
			// ask to turn the crosslink search on
			this.complains(1);
		}
	}

	/**
	 * Only results for VOICE_INPUT are handled; the first recognized string is searched, since the
	 * recognizer was asked for one result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case VOICE_INPUT:
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (results.size() >= 1) {
					onSpeechResultsReceived(results.get(0));
				}
			}
			break;
		}
	}

	/**
	 * A long press on search or either volume key opens the platform recognizer and consumes the
	 * key.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean retVal = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			startNativeVoiceRecognizer();

			retVal = true;
			break;
		}

		return retVal;

	}

	/**
	 * Launches the platform recognizer only when the device has such an activity. It asks for one
	 * free-form result in the favorite language and country, with silence lengths of 600 and 800
	 * ms. The flag set afterwards makes onPause and onResume keep TTS and the receiver across the
	 * recognizer.
	 */
	@Override
	public void startNativeVoiceRecognizer() {

		if (settings.hasVoiceRecoginitionActivity()) {
			Intent voice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			voice.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			voice.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			voice.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getLocaleString());
			voice.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", Long.valueOf(600L));
			voice.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS",
					Long.valueOf(800L));
			mainActivity.startActivityForResult(voice, VOICE_INPUT);

			nativeVoiceRecognizerOnTop = true;

			Log.d(LOG_TAG, mainActivity.getLocalClassName());
		}
	}

	@Override
	public void onStop() {
	}

	@Override
	public String getCurrentPageTitle() {
		return (settings.isCrosslinkOn() ? getLanguageWikipediaName(false) : getWikipediaName());
	}

	/**
	 * Builds a wiki name, optionally prefixed by the local language name. The prefix is added when
	 * requested, or when the voice language's wiki name equals the target's. CJK domains get no
	 * space after the prefix, and the domain needs at least two characters for that check.
	 */
	private String getLanguageWikipediaName(boolean appendLanguage) {
		String target = getWikipediaName();
		String domain = settings.getTargetDomain();

		StringBuffer buffer = new StringBuffer();
		String lang = resourceManager.getWikiLangLocalName(domain);

		if (!appendLanguage) {
			String source = resourceManager.getWikipediaName(currentVoiceRecognitionLangCode);
			if (source != null && source.equalsIgnoreCase(target)) {
				appendLanguage = true;
			}
		}

		if (appendLanguage) {
			buffer.append(lang);

			if (!CJK.isCJKLangCode(domain.substring(0, 2))) {
				buffer.append(" ");
			}
		}

		buffer.append(target);

		return buffer.toString();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		if (ui != null && ui.getDrawers() != null) {
			ui.getActionBarDrawerToggle().syncState();
		}
	}

	@Override
	public void enableLeftDrawer() {
		ui.enableLeftDrawer();
	}

	@Override
	public void enableRightDrawer() {
		ui.enableRightDrawer();
	}

	/**
	 * Message 111 and loadPage both lead here to rebuild the right drawer's language link listener
	 * for the page.
	 */
	@Override
	public void onLangLinksReady(WikiPage page) {
		if (ui != null) {

			ui.createRightDrawerOnLangLinkClickListener(page);
		}
	}

	/**
	 * Searches the linked article in its own language, with from-type 3 and cross-link off.
	 */
	@Override
	public void onLanguageLinkClick(PageLang pageLang) {
		search(pageLang.getTitle(), pageLang.getLangCode(), 3, false);
	}

	/**
	 * Returns the <code>History</code> instance.
	 * 
	 * @return History
	 */
	@Override
	public History getHistory() {
		return history;
	}

	@Override
	public List<WikiSearch> getHints() {
		return hints;
	}

	@Override
	public List<WikiSearch> openSearch(String query) {
		return openSearch(query, true);
	}

	@Override
	public List<WikiSearch> openSearch(String query, boolean hasToBeBestMatch) {
		return openSearch(query, settings.isCrosslinkOn() ? settings.getVoiceRecognitionLanguageDomain() : getSettings()
				.getTargetDomain(), hasToBeBestMatch);
	}

	/**
	 * Gets suggestions for the query; when a best match is not required, they are replaced by a
	 * full search from offset 0. A JSON error is logged and yields an empty list instead of an
	 * exception.
	 */
	@Override
	public List<WikiSearch> openSearch(String query, String langCode, boolean hasToBeBestMatch) {
		List<WikiSearch> list;
		try {
			list = WikiApi.getInstance().hints(query, langCode);

			if (!hasToBeBestMatch) {
				list = WikiApi.getInstance().search(query, langCode, 0);
			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, "Cannot process JSON results from the hints returned by WikiApi.", e);

			list = new ArrayList<WikiSearch>();
		}

		return list;
	}

	/**
	 * A null query builds a request without a title, and requestType becomes its from-type.
	 */
	@Override
	public void loadRandomPage(int requestType) {
		search((String) null, requestType, settings.isCrosslinkOn());
	}

	/**
	 * Builds a synthetic page titled Main Page that holds the mobile main page URL, and loads that
	 * URL directly; when offline, toast 3 asks for a connection. reloadPage and
	 * needsToShowLoadFullArticleMenuItem check for that title.
	 */
	@Override
	public void loadMainPage() {
		if (watchDog.hasInternet()) {
			currentPage = new WikiPage();
			currentPage.setTitle("Main Page");
			currentPage.setUrl(WikiApi.getInstance().getApiConfig().buildMobileMainPageUrl());
			ui.loadUrl(currentPage.getUrl());
		} else {
			complainsWithToast(3);
		}
	}

	@Override
	public WikiPage getCurrentPage() {
		return currentPage;
	}

	@Override
	public ImageDownloader getImageDownloader() {
		return imageDownloader;
	}

	@Override
	public void startDonationActivity() {
		Intent intent = new Intent(context, DonationActivity.class);
		context.startActivity(intent);
	}

	public PurchaseController getPurchaseController() {
		return purchaseController;
	}

	@Override
	public void loadHistory() {
		history.startHistoryLoadingTask();
	}

	/**
	 * After the user confirms, history is cleared and the mixed tab shows recommendations instead.
	 */
	@Override
	public void promptClearCacheDialog() {
		Dialog dialog = DialogFactory.createClearCacheDialog(
				context,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						history.clear();
						ui.getMainView().getMixedTabView().showRecommendations();
					}
				});

		showDialog(dialog);
	}

	/**
	 * Shows an alert for a complaint code. Code 0 reports an unwritable cache with only a dismiss
	 * button. Code 1 reports cross-link as off: OK turns it on, saves it and reopens the target
	 * wiki preference, while cancel saves it as off.
	 */
	@Override
	public void complains(int complaint) {

		String title = "";
		String message = "";
		DialogInterface.OnClickListener okListener = null;
		DialogInterface.OnClickListener cancelListener = null;

		// The cast needs context to be an Activity here.
		DialogInterface.OnClickListener dissmissListener = DialogFactory.createDissmissListener((Activity) context);

		switch (complaint) {
		case 0:
			// the cache can't be written

			title = context.getString(R.string.cache);
			message = context.getString(R.string.cache_unavailable) + " "
					+ context.getString(R.string.write_disk_warining);

			okListener = dissmissListener;
			break;
		case 1:
			// the crosslink search is off

			title = context.getString(R.string.preference_enable_crosslink_search);
			message = context.getString(R.string.setting_not_on);

			okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					settings.setCrosslinkOn(true);
					settings.updatePreference("pref_crosslink_status", true);

					dialog.dismiss();

					showPreferenceTargetWiki();
				}
			};

			cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					settings.setCrosslinkOn(false);
					settings.updatePreference("pref_crosslink_status", false);

					dialog.dismiss();
				}
			};
			break;
		}

		Dialog dialog = DialogFactory.createDialogBuilder(context, -1, 
															title, message, 
															okListener, 
															cancelListener)
										.create();
		showDialog(dialog);
	}

	@Override
	public void complainsWithToast(int complaint) {
		complainsWithToast(complaint, null);
	}

	/**
	 * Composes the toast as head, resource text and extra, separated by spaces; codes without a
	 * resource show only the extra. For example, code 8 with title Paris gives the article word,
	 * the quoted title and the success text, while code 3 gives the connection text followed by
	 * the home page name. Code 8 needs a non-null object.
	 */
	@Override
	public void complainsWithToast(int complaint, Object what) {

		String extra = "";
		String head = "";

		switch (complaint) {
		case 3:
			extra = context.getResources().getString(R.string.wikipedia_home);
			break;
		case 4:
			extra = getLanguageWikipediaName(true);
			break;
		case 5:
			extra = context.getResources().getString(R.string.online_mode);
			break;
		}

		int resId = 0;
		switch (complaint) {
		case 0:
			resId = R.string.authorization_attempt_failed;
			break;
		case 2:
		case 3:
		case 4:
			resId = R.string.needs_internet_connection;
			break;
		case 5:
			resId = R.string.needs_internet_connection_for;
			break;
		case 6:
			resId = R.string.unpack_data_error;
			extra = context.getResources().getString(R.string.write_disk_warining);
			break;
		case 7:
			resId = R.string.share_message_failed;
			break;
		case 8:
			head = context.getResources().getString(R.string.article) + " \"" + what.toString() + "\"";
			resId = R.string.share_message_succeeded;
			break;
		}

		String msg;
		if (resId > 0) {
			msg = head + " " + context.getResources().getString(resId) + " " + extra;
		} else {
			msg = extra;
		}

		Toast toast = Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void createUi() {
		ui = new UIBase(this);
		ui.initializeUi();
	}

	/**
	 * Clears the back-press counter before the base class quits or restarts.
	 */
	@Override
	public void quitOrRestart(boolean restart) {
		backKeyCount = 0;
		super.quitOrRestart(restart);
	}

	/**
	 * Saves the page and the history only when a page is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (currentPage != null) {
			// keep the current page and the page history across recreation
			savedInstanceState.putSerializable("state_page", currentPage);
			savedInstanceState.putSerializable("state_history", history.getPageHistory());
		}
	}

	/**
	 * Restores both values; getSerializable returns null for a key that was not saved.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		currentPage = (WikiPage) savedInstanceState.getSerializable("state_page");
		history.setPageHistory((PageHistory) savedInstanceState.getSerializable("state_history"));
	}

	@Override
	public void onShakeDetected() {
		Log.d(LOG_TAG, "shake deteced.");
	}

	/**
	 * Scales the font size and truncates the result; for example, 16 at scale 1.5 gives 24, and at
	 * 0.9 gives 14.
	 */
	@Override
	public void onScaleChanged(int mode, float scale) {
		int fontSize = settings.getFontSize();
		int newFontSize = (int) (fontSize * scale);

		settings.setFontSize(newFontSize);
	}

	/**
	 * Handles relative links and links to Wikipedia: an empty host uses the default domain, a
	 * Wikipedia host gives its own domain, and a non-empty title starts a search and returns true.
	 * A null host, any other host or an empty title returns false.
	 */
	@Override
	public boolean processUrl(String url) {
		String host = Uri.parse(url).getHost();
		if (host != null && (host.length() == 0 || WikiApiConfig.isWikipediaDomain(host))) {
			String domain;
			if (host.length() > 0) {
				domain = WikiApiConfig.linkToDomain(host);
			} else {
				domain = settings.getDefaultDomain();
			}

			String articleTitle = WikiApiConfig.linkToTitle(url);
			if (articleTitle.length() > 0) {
				search(articleTitle, domain);
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean needsFullpage() {
		return (settings.isAutoLoadFullPageOn());
	}

	/**
	 * Parses only when the page already carries full text or auto-load is on.
	 */
	@Override
	public void loadFullArticleIfNeeded(String query, WikiPage page) {
		if (page.hasFullText() || needsFullpage()) {
			startFullArticleLoadingThread(query, page);
		}
	}

	/**
	 * Pages that already hold formatted full text, meaning a text format other than 0, are
	 * displayed at once. Otherwise language links are fetched if missing, the progress bar shows,
	 * a request is attached if absent, and a parsing thread starts whose result returns through
	 * onFinishParsing. A null query uses the title, and an empty language code uses the default
	 * domain.
	 */
	public void startFullArticleLoadingThread(String query, WikiPage page) {

		if (page.hasFullText() && page.getTextFormat() != 0) {
			displayFullArticle(page);
		} else {

			if (!page.hasOtherLanguages()) {
				WikiPageLangLinkLoader.load(this, page, page.getTitle(), page.getLangCode());
			}

			showLoadingFullArticleProgressBar();

			if (page.getRequest() == null) {
				Request request = buildRequest(page);
				page.setRequest(request);
			}

			ArticleParsingThread parsingThread = new ArticleParsingThread(this, (query == null ? page.getTitle() : query),
					page, (page.getLangCode().length() > 0 ? page.getLangCode() : settings.getDefaultDomain()),
					getSettings().getLocale().getCountry(), page.getText());
			parsingThread.start();
		}
	}

	@Override
	public void onPostAbstractLoaded(WikiPage page) {
		loadFullArticleIfNeeded(page.getTitle(), page);
	}

	@Override
	public void setDataReady(boolean b) {
		dataReady = b;
	}

	@Override
	public boolean isDataReady() {
		return dataReady;
	}

	@Override
	public boolean isDataDownloaded() {
		return dataDownloaded;
	}

	public void setDataDownloaded(boolean dataDownloaded) {
		this.dataDownloaded = dataDownloaded;
	}

	/**
	 * Blocks the search and shows toast 2 when the monitor reports no network.
	 */
	@Override
	public boolean beforeSearchCheck(Request request) {
		if (!this.getNetworkMonitor().isNetworkConnected()) {
			this.complainsWithToast(2);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Shares only a page that has a request not ending in not-found. The text is the abstract,
	 * plus a Wikipedia link when there is a title.
	 */
	@Override
	public void shareCurrentPage() {

		if ((currentPage != null) && (currentPage.getRequest() != null)
				&& currentPage.getRequest().getResponseCode() != Constants.STATUS_PAGE_NOT_FOUND) {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			sharingIntent.setType("text/plain");

			String s = currentPage.getAbstract() + " \n" + (currentPage.getTitle() == null ? "" : WikiApi.getInstance()
					.getApiConfig().buildWikipediaUrlWithTitle(currentPage.getLangCode(), currentPage.getTitle()));

			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, currentPage.getTitle());
			sharingIntent.putExtra(Intent.EXTRA_TEXT, s);

			context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
		}
	}

	/**
	 * Starts authentication only when not already logged in for that type. LoginActivity reports
	 * back through its static listener, and a failure posts toast 0 to the main thread.
	 */
	@Override
	public void loginToSocialNetwork(int type) {
		if (!SocialNetwork.getInstance().hasLogedInSocialNetwork(type)) {
			try {
				LoginActivity.listener = this;
				SocialNetwork.getInstance().getSocialNetworkAuthenticated(type);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error in authorizing the app");
				sendMessage(444, new MessagePackage(0, null));
			}
		}
	}

	/**
	 * Binds the social network service if it is neither bound nor binding, then logs in and queues
	 * the message on a background task. If the service is still missing, the task waits 10 seconds
	 * and checks once more, and then reports failure with toast 7. Nothing is queued when the
	 * login did not succeed.
	 */
	@Override
	public void shareToSocialNetwork(final int type) {
		if (currentPage != null) {
			// A search started while the task logs in or waits for the service clears currentPage, so
			// the page is taken here.
			final WikiPage page = currentPage;

			if ((services.getSocialNetworkService() == null) && (!services.isServiceInitializing())) {
				services.bindSocialNetworkService();
			}

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					Thread.currentThread().setName("MessagePreSharingTask");
				}

				@Override
				protected Void doInBackground(Void... params) {
					loginToSocialNetwork(type);
					if (SocialNetwork.getInstance().hasLogedInSocialNetwork(type)) {
						Wiki2Tweet tweet = new Wiki2Tweet(page.getLangCode(),
								resourceManager.getWikipediaName(page.getLangCode()), page.getTitle(),
								page.getAbstract());

						MessageToShare message = new MessageToShare(page.getTitle(), tweet);
						// The image URL is looked up only when the page has an image but none has
						// been recorded yet.
						if (page.getFirstImageUrl() == null && page.hasImage()) {
							WikiPageLoader.retrieveImageUrl(page);
						}
						message.setImageUrl(page.getFirstImageUrl());
						message.setSocialNetworkToShare(type);

						if (services.getSocialNetworkService() != null) {
							if (services.getSocialNetworkService().getOnShareToSocialNetworkListener() == null) {
								services.getSocialNetworkService().setOnShareToSocialNetworkListener(
										WikieTalkieApp.this);
							}
							services.getSocialNetworkService().addMessage(message);
						} else {
							// wait 10 seconds and try again, the service is
							// probably still initializing

							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
							}

							if (services.getSocialNetworkService() != null) {
								if (services.getSocialNetworkService().getOnShareToSocialNetworkListener() == null) {
									services.getSocialNetworkService().setOnShareToSocialNetworkListener(
											WikieTalkieApp.this);
								}
								services.getSocialNetworkService().addMessage(message);
							} else {
								// the service is still unavailable
								WikieTalkieApp.this.onShareToSocialNetworkError();
							}
						}
					}
					return null;
				}

			}.execute();

		}
	}

	/**
	 * These callbacks can run on a background thread, as in the sharing task, so they post message
	 * 444 with toast code 7 for failure or 8 with the shared title for success.
	 */
	@Override
	public void onShareToSocialNetworkError() {
		sendMessage(444, new MessagePackage(7, null));
	}

	@Override
	public void onShareToSocialNetworkSuccessfully(String title) {
		sendMessage(444, new MessagePackage(8, title));
	}

	/**
	 * Sub-id 1 is the only one onSocialNetworkStatusUpdated acts on; the network type travels as
	 * the object.
	 */
	@Override
	public void onAppAuthorized(int type) {
		// tell the main thread that the app has been authorized
		sendMessage(1111, new MessagePackage(1, type));
	}

	@Override
	public boolean hasShowedAllSuggestions() {
		return ui.doSuggestionsFitScreen();
	}

	/**
	 * Leaving search input switches the soft keyboard to pan mode; focusing it switches to resize
	 * mode and shows the suggestions.
	 */
	@Override
	public void onSearchInputFocusEscaped() {
		ui.setSearchInputing(false);

		getActivityContext().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onSearchInputFocused() {
		ui.setSearchInputing(true);
		ui.setSuggestionViewVisibility(true);

		getActivityContext().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onSearchSearchFinished(Request request) {
		ui.displaySearchSearchResult(request);
	}

	@Override
	public synchronized DataSource getDataSource() {
		return this.dataSource;
	}

	@Override
	public void processMathUrl(String url, int offset) {
	}

	@Override
	public String getSearchResultSnippet(WikiSearch ws, String query) {
		return "";
	}

	@Override
	public void displayHistory() {
		if (ui != null) {
			ArrayList<WikiPage> items = history.getSearchHistory();
			ui.showHistoryItems(items);
		}
	}

	/**
	 * After the base class decides, ads are dropped when the resources say installed extensions
	 * remove ads, the app requires extensions, and every package in the extension list is
	 * installed. The first missing package returns at once, which also skips the debugging check
	 * below.
	 */
	@Override
	public void setAdStatus(Context context) {
		super.setAdStatus(context);

		if (hasAd) {
			// check if the app extension is installed
			if (context.getResources().getBoolean(R.bool.extension_installed_then_no_ad)
					&& context.getResources().getBoolean(R.bool.requiresExtension)) {

				// The list is read through this app's resources, while the flags are read through
				// the passed context.
				String[] exts = getResources().getString(R.string.app_ext_list).split(",");
				extPackageName = context.getResources().getString(R.string.package_name_part);
				if (exts != null && exts.length > 0) {
					for (String extName : exts) {
						if (!AndroidUtils.doesPackageExist2(extPackageName + "." + extName, context)) {
							return;
						}
					}

					hasAd = false;
				}
			}

		}

		// ads are kept only while debugging
		if (hasAd && !Debug.debugging) {
			hasAd = false;
		}
	}

	@Override
	public void onLogoutFinished(int type) {
		ui.getDrawers().getLeftDrawer().afterLogout(type);
	}

	@Override
	public void logoutSocialNetwork(int type) {

		Logout.popupWanningDialog(this.getContext(), sn.getSocialNetwork(type));

	}

	@Override
	public boolean isOfflineApp() {
		return false;
	}

	/**
	 * Being static, it holds no reference to an app instance and reaches the app through the
	 * singleton on each message. Each obj must be a MessagePackage or null. The code picks the
	 * callback: 1111 authorization, 444 toast, 666 parsed page, 555 ready to view, 777 screen page
	 * index, 222 feed, 333 TTS ready, 111 language links, 888 online, 999 offline and 2222
	 * full-text search results.
	 */
	private static class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d(LOG_TAG, String.format("Handler.handleMessage(): msg=%s", msg));

			MessagePackage pack = (MessagePackage) msg.obj;

			switch (msg.what) {
			case 1111:
				int subId = pack.getMsgId();
				WikieTalkieApp.getAppInstance().onSocialNetworkStatusUpdated(subId, pack.getObj());
				break;
			case 444:
				subId = pack.getMsgId();
				WikieTalkieApp.getAppInstance().onComplaint(subId, pack.getObj());
				break;
			case 666:
				WikiPage page = (WikiPage) pack.getObj();
				WikieTalkieApp.getAppInstance().onFullArticleReady(page);
				break;
			case 555:
				if (WikieTalkieApp.getAppInstance().getState().isLoading()) {
					WikieTalkieApp.getAppInstance().onFullArticleReadyForViewing();
				}
				break;
			case 777:
				int index = (Integer) pack.getObj();
				WikieTalkieApp.getAppInstance().onScreenPageReady(index);
				break;
			case 222:
				// The sub-id carries the feed type, and the object carries the page list.
				WikieTalkieApp.getAppInstance().onFeaturedFeedLoaded(pack.getMsgId(), (ArrayList<WikiPage>) pack.getObj());
				break;
			case 333:
				WikieTalkieApp.getAppInstance().onTtsReady();
				break;
			case 111:
				page = (WikiPage) pack.getObj();
				WikieTalkieApp.getAppInstance().onLangLinksReady(page);
				break;
			case 888:
				WikieTalkieApp.getAppInstance().onNetworkStateChanged(true);
				break;
			case 999:
				WikieTalkieApp.getAppInstance().onNetworkStateChanged(false);
				break;
			case 2222:
				WikieTalkieApp.getAppInstance().onSearchSearchFinished((Request) pack.getObj());
				break;
			default:

				Log.d(LOG_TAG, "Program bug, it shouldn't happen!");
				break;
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Payload for handler messages: msgId is a sub-code within the message kind, such as a toast
	 * code or a feed type, and obj is the data. The one-argument form uses sub-code 0.
	 */
	public static class MessagePackage {

		int msgId;
		Object obj;

		public MessagePackage(Object obj) {
			this(0, obj);
		}

		public MessagePackage(int id, Object obj) {
			this.msgId = id;
			this.obj = obj;
		}

		public int getMsgId() {
			return msgId;
		}

		public void setMsgId(int msgId) {
			this.msgId = msgId;
		}

		public Object getObj() {
			return obj;
		}

		public void setObj(Object obj) {
			this.obj = obj;
		}

	}

	public static Controller getApp() {
		return getAppInstance();
	}

	@Override
	public void startDataPreparationActivity(Context context) {

	}
}
