/*
 * Loads the app's bundled assets into memory and serves them as language lists, HTML templates and
 * a start page. The constructor stores the Android context and then runs initialize. initialize
 * runs the inherited setup, parses supported.txt into a map and three arrays, picks the default
 * language code from that map, and then loads the section template, the start page and the font
 * stylesheet. Read failures are only logged and leave a fallback, an empty string or a null field.
 * getDefaultPage fills the stored start page template again on each call.
 */
package au.com.dalvetra.wt;

import android.content.Context;
import android.util.Log;

import au.com.dalvetra.io.IO;
import au.com.dalvetra.parser.XML;
import au.com.dalvetra.wiki.ResourceWiki;
import au.com.dalvetra.wiki.wiki.WikiHtml;
import au.com.dalvetra.wiki.wiki.WikiLang;
import au.com.dalvetra.wiki.wiki.WikiPage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public class ResourceManager extends ResourceWiki {
	public static final String LOG_TAG = "ResourceManager";
	
	private Context context;
	private String defaultLangCode;
	
	public class VoiceLanguage {
		String langCode;
		Vector<String> wikiDomains = new Vector<String>();
		String langName;
		String langNative;
		String countryCode;
		Vector<String> areas = new Vector<String>();

		public Vector<String> getWikiDomains() {
			return wikiDomains;
		}
	}
	
	
	/**
	 * Keyed by language code; a later line with the same code replaces the earlier entry.
	 */
	private HashMap<String, VoiceLanguage> voiceLangs;
	/**
	 * These three arrays stay null when supported.txt yields no language.
	 */
	private String [] gvrLangs;
	private String [] gvrLangNatives;
	private String [] gvrLangCodes;
	
	// default page
	private String defaultPageHtmlTemplate;
	private WikiPage defaultPage;
	private String knowledgeIsPower;
	private String bacon;
	
	// section
	private String sectionHtmlTemplate;
	
	/**
	 * context must be set before initialize runs, since every loader reads assets through it.
	 */
	public ResourceManager(Context context) {
		this.context = context;
		initialize();
	}
	
	@Override
	public void initialize() {
		try {
			// A failure in the inherited setup is only logged, so the local assets still load.
			super.initialize();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Unable to initialize resource manager");
		}
		
		voiceLangs = new HashMap<String, VoiceLanguage>();
	
		loadGvrSupportedLanguages();
		
		// The device language is used only when supported.txt lists it as a code; a device set to
		// "de" with no "de" line gets "en".
		if (voiceLangs.containsKey(Locale.getDefault().getLanguage())) {
			setDefaultLangCode(Locale.getDefault().getLanguage());
		} else {
			setDefaultLangCode("en");
		}
		
		// section html
		loadSectionHtmlTemplate();
		loadDefaultPage();
		// The returned stylesheet is discarded here; callers get it by calling loadFontCssTemplate
		// themselves.
		loadFontCssTemplate();
	}
	
	/**
	 * Returns an empty string, never null, when the asset cannot be read.
	 */
	public String loadFontCssTemplate() {
		
		String template = "";
		try (InputStream is = context.getAssets().open("templates/font.css")) {
			byte [] bytes = IO.readFileIntoBytes(is);
			template = new String (bytes);
		} catch (IOException e) {
			Log.e(LOG_TAG, "IO Error in loading the fontCssTemplate file");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Unknown error in loading the fontCssTemplate file");
		}
		
		return template;	
	}
	
	
	/**
	 * Unlike loadFontCssTemplate, this returns null on any read failure.
	 */
	public String loadDefaultLanguageLinks() {		
		InputStream is = null;
		String html = null;
		try {
			is = context.getAssets().open("bacon_lang_links.xml");
			byte [] bytes = IO.readFileIntoBytes(is);
			html = new String (bytes);
		} catch (Exception e) {
			String message = e.getMessage();
			Log.e(LOG_TAG, "Error" + (message != null ? message : " in loading the bacon_lang_links.xml"));
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {				
				}
			}
		}
		
		return html;
	}
	
	
	private void loadDefaultPage() {
		defaultPage = new WikiPage();
		// Relative links in the page resolve against the app's asset folder.
		defaultPage.setBaseUrl("file:///android_asset/");
		
		// If knowledge.html cannot be read, the template and both resource strings stay null.
		try (InputStream is = context.getAssets().open("knowledge.html")) {
			byte [] bytes = IO.readFileIntoBytes(is);			
			defaultPageHtmlTemplate = new String (bytes);
			knowledgeIsPower = XML.unXMLify2(context.getString(R.string.knowledge_is_power));
			bacon = XML.unXMLify2(context.getString(R.string.francis_bacon));			
		} catch (IOException e) {
			Log.e(LOG_TAG, "IO Error in loading the knowledge html file");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Unknown error in loading the knowledge html file");
		}		
	}
	
	/**
	 * Falls back to WikiHtml's built-in section div on any read failure, so this method never
	 * leaves the template null.
	 */
	private void loadSectionHtmlTemplate() {
		try (InputStream is = context.getAssets().open("section.html")) {
			byte [] bytes = IO.readFileIntoBytes(is);
			sectionHtmlTemplate = new String (bytes);
		} catch (IOException e) {
			Log.e(LOG_TAG, "IO Error in loading the section html file");
			sectionHtmlTemplate = WikiHtml.html_section_div;
		} catch (Exception e) {
			Log.e(LOG_TAG, "Unknown error in loading the section html file");
			sectionHtmlTemplate = WikiHtml.html_section_div;
		}
	}
		
	/**
	 * Each line has the form code;domains;name[;areas], with lists split on ','. For
	 * "en;en,simple;English;US,GB" the entry gets code en, domains [en, simple], name English and
	 * areas [US, GB]. The native name comes from the first domain's WikiLang, or is the name when
	 * none is found.
	 */
	private void loadGvrSupportedLanguages() {
		// Closing the asset stream is enough: the readers over it hold nothing else.
		try (InputStream is = context.getAssets().open("supported.txt")) {
			if (is != null) {
			
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(isr);
				do {
					String line  = reader.readLine();
					// A null or blank line ends the loop, so lines after the first blank line are
					// never read.
					if (line != null && line.trim().length() > 0) {
						if (line.charAt(0) == '#') {
							continue;
						}
						String [] tokens = line.split(";");
						// Lines with fewer than three fields are skipped.
						if (tokens.length > 2) {
							VoiceLanguage voiceLang = new VoiceLanguage();
							
							voiceLang.langCode = tokens[0];
							
							// Wiki domains
							String [] domains = tokens[1].split(",");
							for (String domain : domains)
							{
								if (domain != null)
									voiceLang.wikiDomains.add(domain);
							}
							
							voiceLang.langName = tokens[2];	
												
							WikiLang wikiLang = getWikiLang(voiceLang.wikiDomains.get(0));
							if (wikiLang != null) {
								voiceLang.langNative = wikiLang.getName();
							} else {
								voiceLang.langNative = voiceLang.langName;
							}
							
							// if more than 3 entry, the country code is provided.
							if (tokens.length > 3) {
								String countryCode = tokens[3];
								if (countryCode != null) {
									String [] areas = countryCode.split(",");
									voiceLang.areas.addAll(Arrays.asList(areas));
								}
							}
							
							voiceLangs.put(voiceLang.langCode, voiceLang);
						}
					}
					else {
						break;
					}
				} while(true);
				
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "IO Error in loading the Wikipedia site matrix xml file");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Unknown error in loading the Wikipedia site matrix xml file");
		}
		
		if (voiceLangs.size() > 0) {
			Set<String> set = voiceLangs.keySet();
			List<String> list = new ArrayList<String> (set);
			// Sorting the codes gives gvrLangCodes and gvrLangNatives one shared index order.
			Collections.sort(list);
			gvrLangs = new String[set.size()];
			gvrLangNatives = new String[set.size()];
			gvrLangCodes = new String[set.size()];
			
			int count = 0;
			for (String code : list) {
				gvrLangCodes[count] = code;
				gvrLangNatives[count] = voiceLangs.get(code).langNative;
				gvrLangs[count++] = voiceLangs.get(code).langName;
			}
			// Only the names are re-sorted, so gvrLangs ends up ordered by name and its indices
			// need not match the other two arrays.
			Arrays.sort(gvrLangs);
		}
	}
	
	public String[] getGvrSupportedLanguages() {
		return this.gvrLangs;
	}
	
	public String[] getGvrSupportedLanguageNatives() {
		return this.gvrLangNatives;
	}
	
	public String[] getGvrSupportedLanguageCodes() {
		return this.gvrLangCodes;
	}

	@Override
	public String getString(int id) {
		return context.getResources().getString(id);
	}
	
	public String getDefaultLangCode() {
		return defaultLangCode;
	}

	public void setDefaultLangCode(String defaultLangCode) {
		this.defaultLangCode = defaultLangCode;
	}

	/**
	 * Returns null for a code that supported.txt did not list.
	 */
	public VoiceLanguage getVoiceLanguage(String code) {
		return voiceLangs.get(code);
	}

	public String getSectionHtmlTemplate() {
		return this.sectionHtmlTemplate;
	}
	
	public void setSectionHtmlTemplate(String sectionTemplate) {
		this.sectionHtmlTemplate = sectionTemplate;
	}
	
	public WikiPage getDefaultPage() {
		// The template is filled by position with the style and script block, the maximum div
		// width, a fixed "40%", the start percent with "%" appended, then the two resource
		// strings. Each call rewrites the HTML of the same WikiPage object.
		defaultPage.setHtml(String.format(defaultPageHtmlTemplate, 
				new WikiPage().createStyleAndScript(), 
				context.getResources().getInteger(R.integer.div_width_max), 
				"40%", 
				context.getResources().getInteger(R.integer.div_start_percent) + "%",
				knowledgeIsPower,
				bacon
				));
		return defaultPage;
	}
}
