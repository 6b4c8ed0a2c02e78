/*
 * Loads the known wikis from a bundled UTF-8 resource into an insertion-ordered map keyed by
 * domain, then answers lookups by domain and builds parallel arrays of names and codes. initialize
 * must run first, as the lookups otherwise see an empty map; subclasses supply getString.
 */
package au.com.dalvetra.wiki;

import au.com.dalvetra.wiki.wiki.WikiLang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The known Wikipedias, read from wikipedias.txt beside this class: one a line,
 * "domain;native name;language name;name of Wikipedia".
 */
public abstract class ResourceWiki {
	private Map<String, WikiLang> wikipedias = new LinkedHashMap<String, WikiLang>();

	public void initialize() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				ResourceWiki.class.getResourceAsStream("wikipedias.txt"), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] tokens = line.split(";");
				// Lines with any other number of fields, such as blanks, are skipped; a repeated
				// domain replaces the earlier entry but keeps its place.
				if (tokens.length == 4) {
					wikipedias.put(tokens[0], new WikiLang(tokens[1], tokens[2], tokens[3]));
				}
			}
		} finally {
			reader.close();
		}
	}

	public abstract String getString(int id);

	public WikiLang getWikiLang(String code) {
		return wikipedias.get(code);
	}

	public Map<String, WikiLang> getWikipedias() {
		// The live map itself, so changes made through it show here.
		return wikipedias;
	}

	public String getWikipediaName(String domain) {
		WikiLang lang = wikipedias.get(domain);
		return lang != null ? lang.getSiteName() : null;
	}

	public String getWikiLangLocalName(String domain) {
		WikiLang lang = wikipedias.get(domain);
		// Unknown domains fall back to the domain itself, where getWikipediaName gives null.
		return lang != null ? lang.getLocalName() : domain;
	}

	public String[] getWikipediaLanguageNatives() {
		String[] natives = new String[wikipedias.size()];
		int i = 0;
		for (WikiLang lang : wikipedias.values()) {
			natives[i++] = lang.getName();
		}
		return natives;
	}

	public String[] getWikipediaLanguageCodes() {
		// Same map order as getWikipediaLanguageNatives, so index i of both names one wiki.
		return wikipedias.keySet().toArray(new String[wikipedias.size()]);
	}
}
