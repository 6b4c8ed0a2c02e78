/*
 * Mutable holder of a page request's inputs (raw and lower-cased query, anchor, candidate wikis,
 * origin) and its outcomes (page, search results, response code), with succeeded judged from the
 * code.
 */
package au.com.dalvetra.wiki.wiki;

import au.com.dalvetra.wiki.Constants;
import au.com.dalvetra.wiki.Status;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * A request for a page: the query as given and lower-cased, where it came from, the wikis to try
 * and how it went (200 until a load finds nothing)
 */
public class Request implements Serializable {
	private int type;
	private WikiPage page;
	private String rawQuery;
	private String query;
	private String anchor;
	private boolean toCrosslink;
	/**
	 * Starts empty; setWikiDomains stores the caller's vector itself, so later changes to it show
	 * here.
	 */
	private Vector<String> wikiDomains = new Vector<String>();
	private int fromType;
	/**
	 * Starts at Constants.STATUS_OK, so a request keeps that code unless a load sets another.
	 */
	private int responseCode = Constants.STATUS_OK;
	/**
	 * Null until setResults; a request that never searched has none.
	 */
	private List<WikiSearch> results;

	/**
	 * @param type 0 a search, 2 a load by URL
	 */
	public Request(int type) {
		this.type = type;
	}

	public WikiPage getPage() {
		return page;
	}

	public void setPage(WikiPage page) {
		this.page = page;
	}

	public String getRawQuery() {
		return rawQuery;
	}

	public void setRawQuery(String rawQuery) {
		this.rawQuery = rawQuery;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public boolean isToCrosslink() {
		return toCrosslink;
	}

	public void setToCrosslink(boolean toCrosslink) {
		this.toCrosslink = toCrosslink;
	}

	public Vector<String> getWikiDomains() {
		return wikiDomains;
	}

	public void setWikiDomains(Vector<String> wikiDomains) {
		this.wikiDomains = wikiDomains;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public boolean succeeded() {
		return Status.isStatusAcceptable(responseCode);
	}

	public List<WikiSearch> getResults() {
		return results;
	}

	public void setResults(List<WikiSearch> results) {
		this.results = results;
	}
}
