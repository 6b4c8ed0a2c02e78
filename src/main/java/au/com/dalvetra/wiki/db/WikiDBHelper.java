/*
 * Extends BasicWikiDBHelper with Android Cursor queries that take a database name such as "main"
 * or an attached alias. WikiDataSource turns a returned row into a WikiArticle through
 * getWikiArticle(Cursor).
 */
package au.com.dalvetra.wiki.db;

import android.database.Cursor;

import au.com.dalvetra.wiki.wiki.WikiArticle;

/**
 * Interface that's implemented by different database helpers
 */
public interface WikiDBHelper extends BasicWikiDBHelper{
	// Documents
	public WikiArticle getWikiArticle( Cursor cur );
	public boolean isRedirectArticle( String dbName, long id );
	public Cursor getWikiArticleCursor(String dbName, long id);
	public boolean hasTitleTable();
	public void setHasTitleTable(boolean has);
	public Cursor getWikiArticleNumberCursor(String dbName);
	
	// Math
	public Cursor getMathEquationCursor(String equation);
	// Document Titles
	public Cursor getDocumentTitleCursorById(String dbName, String idList);
	
	// If redirection
	public Cursor getIfRedirectCursor(String dbName, long id);
}
