/*
 * Parses prop=langlinks XML with the JDK DOM parser and turns each ll element into a PageLang.
 */
package au.com.dalvetra.wiki.wiki.api;

import au.com.dalvetra.wiki.wiki.PageLang;
import au.com.dalvetra.wiki.wiki.WikiLang;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The language links of the API's prop=langlinks XML (&lt;ll lang="de"&gt;Titel&lt;/ll&gt;)
 */
public class LangLink {
	/**
	 * The links to known wikis (all when wikipedias is null), in the answer's order or the target
	 * language's first; none for null or unreadable text
	 */
	public static ArrayList<PageLang> parseLangLinks(String linksText, String baseLang, String targetLang,
			boolean targetFirst, Map<String, WikiLang> wikipedias) {
		ArrayList<PageLang> langs = new ArrayList<PageLang>();
		if (linksText == null) {
			return langs;
		}
		try {
			// The whole text must be well-formed XML. ll elements are collected at any depth.
			NodeList links = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(linksText))).getElementsByTagName("ll");
			for (int i = 0; i < links.getLength(); i++) {
				Element link = (Element) links.item(i);
				String lang = link.getAttribute("lang");
				// A null map keeps every language, and a map keeps only the codes that are its
				// keys.
				if (wikipedias == null || wikipedias.containsKey(lang)) {
					PageLang pageLang = new PageLang(lang, link.getTextContent());
					// A target-language link goes to the front and any other link to the end. With
					// links fr, de, es, targetLang "de" and targetFirst set, the result is de, fr,
					// es.
					langs.add(targetFirst && lang.equals(targetLang) ? 0 : langs.size(), pageLang);
				}
			}
		} catch (Exception e) {
			// the links read so far
		}
		return langs;
	}
}
