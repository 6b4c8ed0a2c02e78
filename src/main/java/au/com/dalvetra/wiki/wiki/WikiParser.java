/*
 * Turns MediaWiki API JSON answers into a filled WikiPage or into a list of WikiSearch hits.
 * Missing optional keys fall back to defaults, while a missing required key makes the org.json
 * getters throw JSONException to the caller.
 */
package au.com.dalvetra.wiki.wiki;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the answers of the MediaWiki API
 */
public class WikiParser {
	/**
	 * Puts an action=mobileview answer into the page: its title (the redirect's target if it was
	 * one), its sections with text (at most maxSections), the number of them, and its lead image
	 * unless it has one. An error answer leaves the page as it is.
	 */
	public static void parseJsonArticleText4MobileView(String json, WikiPage page, int maxSections)
			throws JSONException {
		// An answer with no mobileview object, such as an error, returns before anything on the
		// page changes.
		JSONObject view = new JSONObject(json).optJSONObject("mobileview");
		if (view == null) {
			return;
		}
		if (view.has("redirected")) {
			// The redirect source is the title the page held before, or "" if it had none.
			page.setRedirectFrom(page.getTitle() != null ? page.getTitle() : "");
			page.setTitle(view.getString("redirected"));
		} else {
			page.setTitle(view.optString("normalizedtitle", page.getTitle()));
		}
		JSONObject image = view.optJSONObject("image");
		// An image that is already set is kept. Only the file name is stored and the URL stays
		// null.
		if (image != null && !page.hasImage()) {
			page.setImageUrl(image.getString("file"), null);
		}

		// The sections are cleared first, so parsing again replaces the old sections instead of
		// adding to them.
		page.clearSections();
		int count = 0;
		JSONArray sections = view.getJSONArray("sections");
		// Only sections that carry text count toward the limit. With maxSections 2 and sections
		// [lead with text, s1 without, s2 with, s3 with], the page gets the lead and s2, and the
		// count is 2.
		for (int i = 0; i < sections.length() && count < maxSections; i++) {
			JSONObject section = sections.getJSONObject(i);
			if (section.has("text")) {
				// The level defaults to 2, and a missing line gives null, which marks a section
				// with no heading.
				page.addSection(section.optInt("level", 2), section.optString("line", null), section.getString("text"));
				count++;
			}
		}
		page.setSectionCount(count);
	}

	/**
	 * The hits of a list=search answer, their snippets as plain text; none for an answer
	 * without hits
	 */
	public static ArrayList<WikiSearch> parseJsonSearchResult(String json, String domain) throws JSONException {
		ArrayList<WikiSearch> results = new ArrayList<WikiSearch>();
		JSONObject query = new JSONObject(json).optJSONObject("query");
		// A missing query or search entry gives an empty list rather than an exception.
		JSONArray hits = query != null ? query.optJSONArray("search") : null;
		for (int i = 0; hits != null && i < hits.length(); i++) {
			JSONObject hit = hits.getJSONObject(i);
			results.add(new WikiSearch(hit.getString("title"), domain,
					hit.optString("snippet", "").replaceAll("<[^>]*>", "")));
		}
		return results;
	}
}
