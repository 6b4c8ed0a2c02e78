/*
 * Settings screen that inflates the preference XML into a named SharedPreferences file, fills each
 * entry from the app's settings object and resource manager, and wires button entries to
 * controller actions. While the activity is resumed it listens to that file. Each change is copied
 * into the settings object, stored again under a separate "pref_" key through updatePreference,
 * and shown again on its entry, and then the settings observer is told which setting changed. An
 * OPERATION intent extra can open the language or target list directly, and in that mode the
 * activity finishes after the first change it handles.
 */
package au.com.dalvetra.wt;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import au.com.dalvetra.android.widget.SeekBarPreference;
import au.com.dalvetra.wiki.wiki.WikiLang;

public class WikieTalkiePreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * These keys must match the android:key values in R.xml.preferences, because findPreference
	 * returns null for an unknown key and most setters below then skip their entry.
	 */
	public static final String KEY_PREFERENCE_SEARCH_MODE = "key_preference_speech_option";
	public static final String KEY_PREFERENCE_LANGUAGE_LIST = "key_preference_language_list";
	public static final String KEY_PREFERENCE_TARGET_LIST = "key_preference_target_list";
	public static final String KEY_PREFERENCE_CROSSLINK_STATUS = "key_preference_crosslink_status";
	public static final String KEY_PREFERENCE_CROSSLINK_FALLBACK_STATUS = "key_preference_crosslink_fallback_status";
	public static final String KEY_PREFERENCE_CACHE_STATUS = "key_preference_clear_status";
	public static final String KEY_PREFERENCE_BUTTON_CLEAR_CACHE = "key_preference_button_clear_cache";
	public static final String KEY_PREFERENCE_TTS_STATUS = "key_preference_tts_status";
	public static final String KEY_PREFERENCE_WITH_SSL = "key_preference_with_ssl";
	public static final String KEY_PREFERENCE_PAGE_FONT_SIZE = "key_preference_page_font_size";
	public static final String KEY_PREFERENCE_AUTO_LOAD_FULL_ARTICLE = "key_preference_auto_load_fullpage";
    public static final String KEY_PREFERENCE_BUTTON_DONATE = "key_preference_button_donate";
    public static final String KEY_PREFERENCE_BUTTON_THEME = "key_preference_button_theme";
	
	/**
	 * The named file selected in onCreate, also used by setPrefFavLang for its direct write.
	 */
	private SharedPreferences		preferences;
	/**
	 * Assigned by setLanguagePreference and read by setPrefFavLangSummary and
	 * recieveInterActivityParameters; it stays null if the XML has no language list.
	 */
	private ListPreference			langList;
	/**
	 * Set for any nonzero OPERATION extra and cleared by the first handled preference change,
	 * which also finishes the activity.
	 */
	private boolean					exitActivityAfterPrefSet;
	private Controller				controller;
	private WikieTalkieSettings		settings;
	private ResourceManager			resourceManager;
	private PreferenceScreen		settingsScreen;
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		controller = WikieTalkieApp.getApp();		
		// The theme is applied before super.onCreate so that the window is built with it.
		setTheme(controller.getSettings().getThemeId());
        super.onCreate(savedInstanceState);
        
		exitActivityAfterPrefSet = false;
		settings = WikieTalkieApp.getApp().getSettings();
		resourceManager = WikieTalkieApp.getApp().getResourceManager();
        // The file name is set before fetching the preferences and inflating the XML, so the
        // inflated entries read and write this file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("WikieTalkiePrerences");
        preferences = getPreferenceManager().getSharedPreferences();       
        addPreferencesFromResource(R.xml.preferences);        
        settingsScreen = getPreferenceScreen();
        
        // This order matters: populatePreferenceSetting assigns langList, which
        // recieveInterActivityParameters reads afterwards.
        populatePreferenceSetting();
        setupPreferenceButtons();
        recieveInterActivityParameters();
    }


    private void setupPreferenceButtons() {
    	
    	// With ads present or donations turned off, the whole support category is removed.
    	// Otherwise the donate entry opens the donation activity, and returning true marks the
    	// click as handled.
    	if(settings.hasAd() || !controller.getSettings().toShowDonation()){
    		PreferenceCategory targetCategory = (PreferenceCategory) settingsScreen.findPreference("key_preference_category_support_us");
    		settingsScreen.removePreference(targetCategory);
    	}else{
            Preference buttonDonate = settingsScreen.findPreference(KEY_PREFERENCE_BUTTON_DONATE);

            buttonDonate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    controller.startDonationActivity();

                    return true;
                }
            });
    	}

        Preference buttonTheme = settingsScreen.findPreference(KEY_PREFERENCE_BUTTON_THEME);
        buttonTheme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                controller.showThemeChooser();

                return true;
            }
        });
        // The summary is the theme name, looked up by the stored theme index in the default theme
        // array, so that index must lie inside the array.
        buttonTheme.setSummary(getResources().getStringArray(R.array.available_themes_default)[settings.getThemeIndex()]);
	}

	/**
	 * OPERATION is 0 when there are no extras or no such key, because getInt defaults to 0.
	 */
	private void recieveInterActivityParameters() {
		int operation = 0;
		if(getIntent().getExtras()!=null) operation = getIntent().getExtras().getInt("OPERATION");
		
		int index = -1;
		// Any nonzero value, even one that matches no case below, arms the exit-after-change flag.
		if(operation != 0) exitActivityAfterPrefSet = true;	
		
		// Example: OPERATION 2 with a target list of order 3 gives index 3, and the click is sent
		// at position 4. OPERATION 1 uses the language list's order instead.
		switch(operation){
		   case 1: // language list
			   index = langList.getOrder();
			   break;
		   case 2: // target wiki list
			   ListPreference targetList = 
				   (ListPreference) settingsScreen.findPreference(KEY_PREFERENCE_TARGET_LIST);
			   index = targetList.getOrder();
			   break;
			   
			   
		}
		
		// Open the requested preference as if the user had clicked it
		if(index > -1) settingsScreen.onItemClick(null, null, index+1, 0);
	}
	
	/**
	 * Each setter looks up its own entry and mirrors the stored setting into it. These run before
	 * onResume registers the listener, so values set here raise no change events.
	 */
	private void populatePreferenceSetting(){
    	setSearchModePreference();
    	setLanguagePreference();
    	setCrosslinkPreference();
    	setCrosslinkFallbackPreference();
    	setTargetWikiPreference();
    	setAutoLoadFullArticlePreference();
    	setPageFontSizePreference();
    	setCacheStatusPreference();
    	setClearCacheButtonPreference();
    	setTtsStatusPreference();
    	setSslConnectionPreference();

	}
	
	private void setAutoLoadFullArticlePreference(){
		CheckBoxPreference autoFullArticlePref = 
			(CheckBoxPreference) settingsScreen.findPreference(KEY_PREFERENCE_AUTO_LOAD_FULL_ARTICLE);
		
		if(autoFullArticlePref != null) {
			autoFullArticlePref.setChecked(settings.isAutoLoadFullPageOn());
			// Example: with auto-load on, the summary reads the enabled text, then ". ", then the
			// descriptive summary string.
			String summary = getResources().getString(settings.isAutoLoadFullPageOn()?R.string.enabled:R.string.disabled) +
			". " +getResources().getString(R.string.preference_auto_load_fullpage_summary);
			autoFullArticlePref.setSummary(summary);
		}
	}

	private void setPageFontSizePreference(){
		SeekBarPreference fontSizePref = (SeekBarPreference) settingsScreen.findPreference(KEY_PREFERENCE_PAGE_FONT_SIZE);
		if(fontSizePref != null) {
			// Hands the stored font size to the seek bar as its default value.
			fontSizePref.setDefaultValue(settings.getFontSize());
		}
	}

	private void setLanguagePreference(){
    	langList = (ListPreference) settingsScreen.findPreference(KEY_PREFERENCE_LANGUAGE_LIST);
    	if(langList == null) return;
    	
    	// Entries and values are filled from the resource manager only when the XML supplies none.
    	// The two arrays must stay the same length and in the same order.
    	if(langList.getEntryValues() == null || langList.getEntryValues().length == 0){
			langList.setEntries(resourceManager.getGvrSupportedLanguageNatives());
			langList.setEntryValues(resourceManager.getGvrSupportedLanguageCodes());
		

		}
    	// Example: code "en" with country code "AU" tries "en_AU". If the resource manager knows
    	// that voice language, the list value becomes "en_AU"; otherwise it stays "en". A null or
    	// empty country code keeps the plain code.
    	String code = settings.getFavoriteVoiceRegcontionLanguage();
    	String countryCode = settings.getVoiceLangCountryCode();
    	setPrefFavLangSummary();
    	
    	if(countryCode != null && countryCode.length() > 0){
    		String tempCode = code + "_" + countryCode;
    		if(resourceManager.getVoiceLanguage(tempCode) != null) code = tempCode;
    	}

		langList.setValue(code);
    	
	}
	
	public void setCrosslinkPreference(){
		CheckBoxPreference crosslinkPref = (CheckBoxPreference) settingsScreen.findPreference(KEY_PREFERENCE_CROSSLINK_STATUS);
		if(crosslinkPref != null) {
			crosslinkPref.setChecked(settings.isCrosslinkOn());
		}
	}
	
	private void setCrosslinkFallbackPreference(){
		CheckBoxPreference xlinkFallbackPref = (CheckBoxPreference)settingsScreen.findPreference(KEY_PREFERENCE_CROSSLINK_FALLBACK_STATUS);
		if(xlinkFallbackPref != null){
			xlinkFallbackPref.setChecked(settings.getCrosslinkFallback());
		}
	}
	
	/**
	 * Refreshes the target list's entries, value and summary from the stored target domain. It is
	 * also called from the change handler after the domain changes.
	 */
	public void setTargetWikiPreference(){
		ListPreference targetList = (ListPreference) settingsScreen.findPreference(KEY_PREFERENCE_TARGET_LIST);
		if(targetList != null){
			String code = settings.getTargetDomain();
			if(targetList.getEntryValues() == null || targetList.getEntryValues().length == 0){
				targetList.setEntries(resourceManager.getWikipediaLanguageNatives());
				targetList.setEntryValues(resourceManager.getWikipediaLanguageCodes());
			}
			targetList.setValue(code);
			
			// If the code is a wiki language, its name is the summary. Otherwise the code is
			// looked up as a voice language, and the name of that language's first wiki domain is
			// shown.
			WikiLang wikiLang = resourceManager.getWikiLang(code);
			if(wikiLang != null){
				targetList.setSummary(wikiLang.getName());
			}else{
				ResourceManager.VoiceLanguage voiceLang = resourceManager.getVoiceLanguage(code);
				targetList.setSummary(resourceManager.getWikiLang(voiceLang.wikiDomains.get(0)).getName());
			}
		}
	}
	
	private void setCacheStatusPreference(){
		CheckBoxPreference cachePref = (CheckBoxPreference) settingsScreen.findPreference(KEY_PREFERENCE_CACHE_STATUS);
		if(cachePref != null) {
			cachePref.setChecked(settings.isCacheEnabled());
			settings.setCheckBoxSummary(cachePref, settings.isCacheEnabled());
		}
	}	
	
	private void setClearCacheButtonPreference(){
		Preference buttonClearCache = settingsScreen.findPreference(KEY_PREFERENCE_BUTTON_CLEAR_CACHE);
		// Clearing is left to the controller's dialog; returning true consumes the click.
		buttonClearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    @Override
		    public boolean onPreferenceClick(Preference preference) {
	    	  controller.promptClearCacheDialog();
	    	    
		      return true;
		    }
		});
	}
	
	private void setSslConnectionPreference(){
		CheckBoxPreference withSsl = (CheckBoxPreference) settingsScreen.findPreference(KEY_PREFERENCE_WITH_SSL);
		if(withSsl != null) {
			withSsl.setChecked(settings.getWikiSettings().isSecureConnectionEnabled());
			settings.setCheckBoxSummary(withSsl, settings.getWikiSettings().isSecureConnectionEnabled());
		}
	}		

	private void setSearchModePreference(){
    	ListPreference searchModePref = (ListPreference) settingsScreen.findPreference(KEY_PREFERENCE_SEARCH_MODE);
    	if(searchModePref == null) return;

    	// ListPreference values are strings, so the integer mode is stored as text and parsed back
    	// in onSharedPreferenceChanged.
    	searchModePref.setValue(String.valueOf(settings.getSearchMode()));
		// The mode indexes the speech option array directly, so it must be a valid index into that
		// array.
		searchModePref.setSummary(getResources().getStringArray(R.array.preference_speech_option)[settings.getSearchMode()]);
	}
	
	private void  setTtsStatusPreference(){
		
		CheckBoxPreference ttsStatusPref = (CheckBoxPreference) settingsScreen.findPreference(KEY_PREFERENCE_TTS_STATUS);
		if(ttsStatusPref != null) {
			ttsStatusPref.setChecked(settings.isTtsOn());

		    	// When TTS is available, the entry is enabled and gets the summary for its current
		    	// state. When it is not, the entry is disabled and all three summaries are set to
		    	// the data-required text, so that text shows whether the box is checked or not.
		    	if(controller.isTtsServiceAvailable()){
		    		ttsStatusPref.setEnabled(true);

		    		if(settings.isTtsOn()) ttsStatusPref.setSummaryOn(R.string.tts_on); 
		    		else ttsStatusPref.setSummaryOff(R.string.tts_off);


		    	}else{
		    		ttsStatusPref.setEnabled(false);
		    		ttsStatusPref.setSummary(R.string.tts_data_required);
		    		ttsStatusPref.setSummaryOff(R.string.tts_data_required);
		    		ttsStatusPref.setSummaryOn(R.string.tts_data_required);
		    	}

	    }
	}

	private void setPrefFavLangSummary(){	


		ResourceManager.VoiceLanguage voiceLang = settings.getVoiceRecognitionLanguage();

		// The summary is left as it is when there is no voice recognition language or no language
		// list.
		if(voiceLang == null || langList == null) return;

		langList.setSummary(voiceLang.langNative);
	}
	
	/**
	 * Stores the code in the settings object and also commits it under "pref_favorite_lang" in the
	 * same file the listener watches. When that value changes, another change event follows for a
	 * key that matches no branch below.
	 */
	private void setPrefFavLang(String langCode){		

		SharedPreferences.Editor editor = preferences.edit();
		settings.setFavoriteVoiceRegcontionLanguage(langCode);	
		
		editor.putString("pref_favorite_lang", langCode);
		editor.commit();
	}


	/**
	 * Dispatches on the changed key. Each branch reads the new value, applies it to settings,
	 * saves it with updatePreference, redraws the entry and sets whatChange. The search mode
	 * branch and any unmatched key leave whatChange at SETTING_UPDATE_NOTHING.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// code of the changed setting passed on to the observer, 0 for none
		int whatChange = WikieTalkieSettings.SETTING_UPDATE_NOTHING;
		
		if (key.equals(KEY_PREFERENCE_LANGUAGE_LIST)) {	

			// The resource manager's default language code is used if the key has no value.
			String langCode = sharedPreferences.getString(key, resourceManager.getDefaultLangCode());

			setPrefFavLang(langCode);	
			setPrefFavLangSummary();
			
			whatChange = WikieTalkieSettings.SETTING_UPDATE_FAVORITE_LANGUAGE;
			if(!settings.isCrosslinkOn()){ // this is to set the target wiki in case there is change
				                          // in language when cross link is off.
			   settings.setTargetDomain(langCode);
			   setTargetWikiPreference();
			}
			
		}  else if(key.equals(KEY_PREFERENCE_TARGET_LIST)){

			String langCode = sharedPreferences.getString(key, resourceManager.getDefaultLangCode());
			settings.setTargetDomain(langCode);	
            settings.updatePreference("pref_target_wiki_code", langCode);
            setTargetWikiPreference();
			whatChange = WikieTalkieSettings.SETTING_UPDATE_TARGET_WIKI;
		
			
		} else if(key.equals(
				KEY_PREFERENCE_TTS_STATUS)){
			boolean ttsStatus = sharedPreferences.getBoolean(key, false);
			settings.setTtsStatus(ttsStatus);
			settings.updatePreference("pref_tts_status", ttsStatus);
			
			setTtsStatusPreference();
			whatChange = WikieTalkieSettings.SETTING_UPDATE_TTS_STATUS;
			
		} else if(key.equals(
				KEY_PREFERENCE_SEARCH_MODE)){
            // Example: the stored string "1" parses to 1, which setSearchModePreference then uses
            // as the array index for the summary.
            String searchModeStr = sharedPreferences.getString(key, String.valueOf(0));
            Integer searchMode = Integer.parseInt(searchModeStr);
			settings.setSearchMode(searchMode);
			settings.updatePreference("pref_speech_option", searchMode);
			
			setSearchModePreference();
			
		} else if(key.equals(
				KEY_PREFERENCE_WITH_SSL)){
			boolean sslConnEnabled = sharedPreferences.getBoolean(key, false);
			settings.getWikiSettings().enableSecureConnection(sslConnEnabled);
			settings.updatePreference("pref_with_ssl", sslConnEnabled);
			
			setSslConnectionPreference();       
	        whatChange = WikieTalkieSettings.SETTING_UPDATE_SSL_CONNECTION;
			
			
		} else if(key.equals(
				KEY_PREFERENCE_CACHE_STATUS)){	
			boolean cacheEnabled = sharedPreferences.getBoolean(key, false);
			// Turning the cache on is refused when the history cache is off. The value is forced
			// to false, the controller is asked to complain, and whatChange stays at nothing. All
			// other cases report the cache change.
			if(!controller.getHistory().isCacheEnabled() && cacheEnabled){
				cacheEnabled = false;
				controller.complains(0);
			}else whatChange = WikieTalkieSettings.SETTING_UPDATE_CACHE_ENABLED;


			// The possibly forced value is saved and re-applied to the checkbox, so a refused
			// request shows as unchecked.
			settings.updatePreference("pref_cache_enabled", cacheEnabled);
			settings.setCacheEnabled(cacheEnabled);
			setCacheStatusPreference();
		}  else if(key.equals(
				KEY_PREFERENCE_CROSSLINK_STATUS)){	

		    // The current settings value is the fallback if the key has no stored value.
		    boolean crosslinkEnabled = sharedPreferences.getBoolean(key, settings.isCrosslinkOn());
			settings.setCrosslinkOn(crosslinkEnabled);
			settings.updatePreference("pref_crosslink_status", crosslinkEnabled);
			setCrosslinkPreference();
			
			// The target entry is redrawn as well after the crosslink setting changes.
			setTargetWikiPreference();
			whatChange = WikieTalkieSettings.SETTING_UPDATE_CROSSLINK_ENABLED;
		}else if(key.equals(KEY_PREFERENCE_CROSSLINK_FALLBACK_STATUS)){
			boolean crosslinkFallback = sharedPreferences.getBoolean(key, settings.getCrosslinkFallback());
			settings.setCrosslinkFallback(crosslinkFallback);
			settings.updatePreference("pref_crosslink_fallback_status", crosslinkFallback);
			
			setCrosslinkFallbackPreference();
			whatChange = WikieTalkieSettings.SETTING_UPDATE_CROSSLINK_FALLBACK_ENABLED;
		}else if(key.equals(KEY_PREFERENCE_PAGE_FONT_SIZE)){		
		  
		    // No entry redraw is done here; the seek bar already shows the new size.
		    int size = sharedPreferences.getInt(key, settings.getFontSize());
			settings.setFontSize(size); 
			settings.updatePreference("pref_font_size", size);			
			whatChange = WikieTalkieSettings.SETTING_UPDATE_PAGE_FONT_SIZE;


		}else if(key.equals(KEY_PREFERENCE_AUTO_LOAD_FULL_ARTICLE)){
			boolean autoFullArticleLoadingOn = sharedPreferences.getBoolean(key, false);
			
			settings.setAutoLoadFullPageOn(autoFullArticleLoadingOn);
			settings.updatePreference("pref_auto_load_fullpage", autoFullArticleLoadingOn);
			setAutoLoadFullArticlePreference();	
			whatChange = WikieTalkieSettings.SETTING_UPDATE_AUTO_LOAD_FULL_ARTICLE;
			
			
		}
		
		
        // The observer is told on every call, including keys that matched no branch, which report
        // SETTING_UPDATE_NOTHING.
        settings.informObserver(whatChange);
		
		// When opened for a single setting, the flag is cleared first and the screen closes after
		// the first handled change.
		if(exitActivityAfterPrefSet) {
			exitActivityAfterPrefSet = false;
			finish();
		}
	}	
	@Override
	protected void onPause() {
		super.onPause();
		// The listener is active only between onResume and onPause, so changes made while paused
		// are not handled here.
		settingsScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each time it resumes, the controller gets this activity as its current context before
		// the listener is registered again.
		controller.setContext(this);
		settingsScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

	}

	

}
