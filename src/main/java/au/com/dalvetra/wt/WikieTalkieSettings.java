/*
 * Holds the app's user settings on top of AndroidSettings, reading them from a private
 * SharedPreferences store and from app resources. The constructor sets the extension flag, the
 * offline data type and the preference store, then calls loadPreferences. loadPreferences fills
 * the fields in a fixed order: search mode, app language and default domain, favourite voice
 * language, crosslink, target domain, SSL on the shared WikiSettings, TTS, cache, full-page
 * loading, font size and online mode, and last the theme check. The voice language found through
 * ResourceManager supplies the default and target domains when resources or stored values leave
 * them open. informObserver lets callers announce a change with a code such as the SETTING_UPDATE
 * constants.
 */
package au.com.dalvetra.wt;

import android.content.Context;

import au.com.dalvetra.android.AndroidSettings;
import au.com.dalvetra.web.PageBuilder;
import au.com.dalvetra.wiki.WikiSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class WikieTalkieSettings extends AndroidSettings {
	
	private ResourceManager resourceManager;
	/**
	 * Created once per settings object and handed out by getWikiSettings; loadPreferences sets
	 * only its secure-connection flag.
	 */
	private WikiSettings wikiSettings;

	public WikieTalkieSettings(Context context, ResourceManager rm) {
		super(context);

		resourceManager = rm;
		
		wikiSettings = new WikiSettings();
		
		// initialize attributes
		setExtRequired(context.getResources().getBoolean(R.bool.requiresExtension));
		// Starts empty; entries come only from addExtName, so hasExtInstalled reports false until
		// then.
		extList = new HashMap<String, Boolean>();
		
		// prefs must be set before loadPreferences, which reads every stored value from it.
		prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The offline data type comes from resources on each construction, not from the stored
		// preferences.
		setOfflineDataType(context.getResources().getInteger(R.integer.app_data_type));
		
		loadPreferences();
		
		// presentation
		setPresentationParameters();
	}
	
	private void setPresentationParameters() {
		// Writes a static field on PageBuilder, so the value is shared by every page built, not
		// held in this object.
		PageBuilder.html_page_parameters = context.getResources().getString(R.string.html_page_parameters);
	}


	@Override
	public void loadPreferences() {
		super.loadPreferences();
		
		// Auto adjust search mode
		if (appMode == 2) {
			setSearchMode(prefs.getInt(PREF_SEARCH_MODE, 1));
		} else {
			setSearchMode(prefs.getInt(PREF_SEARCH_MODE, 0));
		}
		
		// Empty resource strings mean no fixed app language or domain; the favourite language then
		// falls back to the system locale, and the domain to the voice language.
		appLangCode = context.getResources().getString(R.string.app_lang);
		appDefaultDomain = context.getResources().getString(R.string.app_domain);
		
		// Default to the app language, or the system language
		setFavoriteVoiceRegcontionLanguage(
				prefs.getString(PREF_FAVORITE_LANG, appLangCode.length()>0 ? appLangCode : locale.getLanguage())
		);

		// Crosslink stays off unless the user has stored it as on.
		setCrosslinkOn(prefs.getBoolean(
				PREF_CROSSLINK_STATUS, 
				false
		));

		// Looked up only after the favourite language is set, since the lookup keys on langCode
		// and voiceLangCountryCode.
		ResourceManager.VoiceLanguage voiceLang = getVoiceRecognitionLanguage();
		// Example: with an empty app_domain and a voice language whose first wiki domain is "de",
		// the default domain becomes "de"; with no voice language found, it becomes "en".
		if(appDefaultDomain.length() == 0) {
			appDefaultDomain = voiceLang != null ?
					voiceLang.wikiDomains.get(0) // get the preferred one
					: "en"; // fallback to en
		}
		
		if(isCrosslinkOn()) {
			// With crosslink on, a stored target wiki is used; otherwise the voice language's
			// first domain, or the default domain when no voice language is found.
			setTargetDomain(prefs.getString(
					PREF_TARGET_WIKI, 
					voiceLang != null ? voiceLang.wikiDomains.get(0) : appDefaultDomain
			));
		}
		else { // force everything to default, in case the last setting was crosslink
			setTargetDomain(
					appDefaultDomain
			);
		}
		
		// The SSL choice is kept on the shared WikiSettings, not on this object.
		wikiSettings.enableSecureConnection(
				prefs.getBoolean(PREF_WITH_SSL, false)
		);
		
		// TTS
		setTtsStatus(
				prefs.getBoolean(PREF_TTS_STATUS, false)
		);
		
		// Crosslink fall back
		setCrosslinkFallback(
				prefs.getBoolean(PREF_CROSSLINK_FALLBACK_STATUS, true)
		);
		
		// Cache
		setCacheEnabled(
				prefs.getBoolean("pref_cache_enabled", true)
		);
		
		// Show full articles automatically. By default, it depends on the app mode and the resource setting.
		setAutoLoadFullPageOn(
				prefs.getBoolean(
						PREF_AUTO_LOAD_FULLPAGE, 
						appMode == 1
						|| context.getResources().getBoolean(R.bool.auto_load_full_page))
		);
		
		// Page font size
		fontSize = prefs.getInt(
				PREF_FONT_SIZE, 
				context.getResources().getInteger(R.integer.page_font_size_default));
		
		// Preferred online mode
		onlineModePrefered = prefs.getBoolean(
				PREF_ONLINE_MODE_STATUS, 
				false);
		
		// Runs last, so every load ends with a theme id that is one of the two known styles.
		checkThemeAvailability();
	}
	
	public void checkThemeAvailability() {
		int id = themeId;
		// Any other theme id, including an unset one, is replaced by the light theme through
		// updateThemePreference.
		if(id != R.style.AppTheme_Light && id != R.style.AppTheme_Dark) {
			updateThemePreference(R.style.AppTheme_Light);
		}		
	}
	
	public int getFontSize() {
		return fontSize;
	}
	
	// language settings
	public void setFavoriteVoiceRegcontionLanguage(final String casedLangCountry) {
		final String seperator = "_";
		// Example: "pt_BR" gives langCode "pt" and country "BR"; "en" gives "en" and an empty
		// country. Parts after the second are ignored.
		String[] tokens = casedLangCountry.split(seperator);
		langCode = tokens[0];
		
		if(tokens.length > 1 && tokens[1] != null) {
			voiceLangCountryCode = tokens[1];
		}
		else {
			voiceLangCountryCode = "";
		}
	}
	
	public String getFavoriteVoiceRegcontionLanguage() {		
		return langCode;
	}
	
	public String getVoiceLangCountryCode() {
		return voiceLangCountryCode;
	}
	
	public void setVoidLangCountryCode(String code) {
		voiceLangCountryCode = code;
	}
	
	public synchronized WikiSettings getWikiSettings() {
		return wikiSettings;
	}
	
	/**
	 * setChanged is called first so the change is marked before observers are told; type reaches
	 * them as the notification argument.
	 */
	public void informObserver(final int type) {
		setChanged();
		notifyObservers(type);
	}
	
	public void setTtsStatus(boolean status) {
		this.ttsStatus = status;
	}

	public Boolean isCrosslinkOn() {
		return crosslinkOn;
	}
	
	public void setCrosslinkOn(Boolean crosslinked) {
		this.crosslinkOn = crosslinked;
	}
	
	public Boolean getCrosslinkFallback() {
		return crosslinkFallback;
	}
	
	public void setCrosslinkFallback(Boolean fallback) {
		this.crosslinkFallback = fallback;
	}
	
	public boolean isTtsOn() {
		return ttsStatus;
	}
	
	public int getSearchMode() {
		return searchMode;
	}

	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}

	@Override
	protected void onFirstTimeRun() {
		super.onFirstTimeRun();
	}

	public int getAppMode() {
		return appMode;
	}

	public void setAppMode(int appMode) {
		this.appMode = appMode;
	}

	public int getOfflineDataType() {
		return offlineDataType;
	}

	public void setOfflineDataType(int offlineDataType) {
		this.offlineDataType = offlineDataType;
	}
	
	public void setTargetDomain(String domain) {
		targetDomain = domain;
	}
	
	public String getTargetDomain() {
		return targetDomain;
	}
	
	public Locale getLocaleByTargetLanguage() {
		// "simple" is read as English and any suffix after a hyphen is dropped, so "zh-yue" gives
		// "zh". When that language matches the system locale, the system locale is returned with
		// its country; otherwise a language-only Locale is built.
		String lang = targetDomain.equalsIgnoreCase("simple") ? "en" : targetDomain;
		if(lang.contains("-")) {
			lang = lang.substring(0, lang.indexOf("-"));
		}
		
		Locale lcl;
		if(lang.equalsIgnoreCase(locale.getLanguage())) {
			lcl = locale;
		}
		else {
			try {
				lcl = new Locale(lang);
			}
			catch(Exception e) {
				lcl = locale;	// fall back to
			}
		}
		return lcl;
	}
	
	public int getThemeIndex() {
		// Returns 1 for the dark theme and 0 for anything else, matching the two themes
		// checkThemeAvailability allows.
		return getThemeId() == R.style.AppTheme_Dark ? 1 : 0;
	}
	
	public boolean hasCrosslinkPreferenceBeenSet() {
		// True only once a crosslink value has been stored; the false default used by
		// loadPreferences does not count.
		return prefs.contains(PREF_CROSSLINK_STATUS);
	}
	
	public void setFontSize(int size) {
		fontSize = size;
	}
	
	public static final String PREF_TARGET_WIKI = "pref_target_wiki_code";
	public static final String PREF_CROSSLINK_STATUS = "pref_crosslink_status";
	public static final String PREF_WITH_SSL = "pref_with_ssl";
	public static final String PREF_TTS_STATUS = "pref_tts_status";
	public static final String PREF_CROSSLINK_FALLBACK_STATUS = "pref_crosslink_fallback_status";
	public static final String PREF_AUTO_LOAD_FULLPAGE = "pref_auto_load_fullpage";
	public static final String PREF_FONT_SIZE = "pref_font_size";
	public static final String PREF_FAVORITE_LANG = "pref_favorite_lang";
	public static final String PREF_ONLINE_MODE_STATUS = "pref_online_mode_status";
	public static final String PREF_SEARCH_MODE = "pref_speech_option";
	public static final String PREFERENCES_NAME = "WikieTalkiePrerences";
	/**
	 * Language code that getVoiceRecognitionLanguageDomain treats as having no voice-language
	 * domain of its own.
	 */
	public static final String OTHER_LANGUAGE_CODE = "xxxx";
	
	private String targetDomain;
	private String langCode;
	private String voiceLangCountryCode;
	private String appLangCode;
	private String appDefaultDomain;
	private int searchMode;
	private int appMode;
	private int offlineDataType;
	private boolean ttsStatus;	// is tts turned on?
	private boolean crosslinkOn;
	private boolean crosslinkFallback;
	private boolean autoLoadFullpage;
	private int fontSize;
	private boolean onlineModePrefered;
	
	public ResourceManager.VoiceLanguage getVoiceRecognitionLanguage() {
		ResourceManager.VoiceLanguage vl = null;
		// Tries the full language_country key first, then the language code alone, and returns
		// null when ResourceManager knows neither. Example: langCode "en" with country "AU" looks
		// up "en_AU", then "en".
		if (voiceLangCountryCode.length() > 0) {
			vl = resourceManager.getVoiceLanguage(langCode + "_" + voiceLangCountryCode);
		}
		if(vl == null) {
			vl = resourceManager.getVoiceLanguage(langCode);
		}
		return vl;
	}
	
	public String getVoiceRecognitionLanguageDomain() {
		// The placeholder language code, or no matching voice language, falls back to the target
		// domain; otherwise the voice language's first wiki domain is used.
		// getVoiceRecognitionLanguage runs twice on that path.
		return !langCode.equalsIgnoreCase(OTHER_LANGUAGE_CODE) && getVoiceRecognitionLanguage() != null ?
				getVoiceRecognitionLanguage().wikiDomains.get(0) :
				getTargetDomain();
	}
	
	/**
	 * Change codes passed to informObserver so observers can tell which setting changed.
	 */
	public static final int SETTING_UPDATE_NOTHING = 0;
	public static final int SETTING_UPDATE_FAVORITE_LANGUAGE = 1;
	public static final int SETTING_UPDATE_TTS_STATUS = 2;
	public static final int SETTING_UPDATE_SSL_CONNECTION = 3;
	public static final int SETTING_UPDATE_CACHE_ENABLED = 4;
	public static final int SETTING_UPDATE_TARGET_WIKI = 5;
	public static final int SETTING_UPDATE_CROSSLINK_ENABLED = 6;
	public static final int SETTING_UPDATE_CROSSLINK_FALLBACK_ENABLED = 7;
	public static final int SETTING_UPDATE_PAGE_FONT_SIZE = 8;
	public static final int SETTING_UPDATE_AUTO_LOAD_FULL_ARTICLE = 9;

	
	public boolean isAutoLoadFullPageOn() {
		return autoLoadFullpage;
	}
	
	public void setAutoLoadFullPageOn(boolean autoLoadFullpage) {
		this.autoLoadFullpage = autoLoadFullpage;
	}
	
	public boolean isExtRequired() {
		return requiresExt;
	}
	
	public void addExtName(String name, boolean isInstalled) {
		extList.put(name, isInstalled);
	}
	
	public boolean hasExtInstalled(String name) {
		// Names never added count as not installed.
		return extList.containsKey(name) ?
				extList.get(name)
				: false;
	}
	
	public void setExtRequired(boolean requiresExt) {
		this.requiresExt = requiresExt;
	}
	
	public String getDefaultDomain() {
		return appDefaultDomain;
	}
	
	public String getAppLangCode() {
		return appLangCode;
	}
	
	public String getAppMathCachePath() {
		// The path ends with a separator, so callers can append a file name directly.
		return getCacheDir().getAbsolutePath() + File.separator + "math" + File.separator;
	}
	
	public boolean isOnlineModePrefered() {
		return onlineModePrefered;
	}
	
	public void setOnlineModePrefered(boolean onlineModePrefered) {
		this.onlineModePrefered = onlineModePrefered;
	}
	

	private boolean requiresExt;
	private HashMap<String, Boolean> extList;
}
