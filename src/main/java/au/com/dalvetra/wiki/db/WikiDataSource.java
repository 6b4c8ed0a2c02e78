/*
 * Fronts a WikiDBHelper over a "main" database and attached ones, sending each article id to the
 * database whose id range holds it. Callers connect, then open, which opens with openMode and
 * counts the "main" records, then attach files. Each attached file is recorded in rangeList with
 * its min and max ids for idToDBName's binary search. A ReentrantLock serialises open, close and
 * article reads, and rangeList's monitor serialises attaching. numberOfRecords bounds the random
 * ids.
 */
package au.com.dalvetra.wiki.db;

import android.database.Cursor;

import au.com.dalvetra.wiki.wiki.WikiArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WikiDataSource {

	/**
	 * checkRedirectArticle answers false without a query when this equals DATABASE_VERSION_1.
	 */
	public static int version = WikiDBHelper.DATABASE_VERSION_2;

	public static int dataType = 2;

	/**
	 * When true, getWikiArticleCursor calls open() itself on a closed source instead of returning
	 * null at once.
	 */
	public static boolean DEBUG = false;

	private WikiDBHelper dbHelper;
	private WikiArticle currentArticle;
	/**
	 * Attached ranges in attach order; idToDBName's binary search needs them sorted by id and
	 * non-overlapping, so files must be attached in ascending id order.
	 */
	private ArrayList<DatabaseRange> rangeList;
	private HashMap<String, DatabaseRange> rangeMap;
	private boolean dbStatus;
	private Lock accessLock;
	private int openMode;
	private int attachedDatabaseCount;
	/**
	 * -1 until open() counts "main"; each successful attach adds its range size.
	 */
	private int numberOfRecords;

	public WikiDataSource( WikiDBHelper dbHelper ) {
		this.dbHelper = dbHelper;
		this.dbStatus = false;
		attachedDatabaseCount = 0;
		rangeMap = new HashMap<String, DatabaseRange>(  );
		rangeList = new ArrayList<DatabaseRange>(  );
		accessLock = new ReentrantLock( );

		openMode = WikiDBHelper.DATABASE_SOURCE_N_MODE_ANDROID_EXTERNAL_READONLY;
		numberOfRecords = -1;
	}

	public void lock() {
		accessLock.lock( );
	}

	public void unlock() {
		accessLock.unlock( );
	}

	public boolean isReady() {
		return dbStatus;
	}

	public WikiDBHelper getDbHelper() {
		return dbHelper;
	}

	public void setDbHelper( WikiDBHelper dbHelper ) {
		this.dbHelper = dbHelper;
	}

	public void connect( String sourcePath ) {
		dbHelper.onConnection( sourcePath );
	}

	public void open() {
		lock( );
		try {
			if ( !dbStatus ) {
				dbHelper.onOpen( openMode );
				dbStatus = true;
				// Counted only on the first successful open, so reopening after close() keeps the
				// attached ranges in the total.
				if ( numberOfRecords == -1 ) {
					numberOfRecords = getNumberOfRecords( "main" );
				}
			}
		} catch ( Exception e ) {
			// Any failure in onOpen or in the count leaves the source marked not ready.
			dbStatus = false;
		} finally {
			unlock( );
		}
	}

	public void close() {
		if ( dbStatus ) {
			try {
				lock( );
				dbHelper.onClose( );
			} catch ( Exception e ) {
				// failures on close are ignored
			} finally {
				// Cleared even when onClose throws, so a later open() runs onOpen again.
				dbStatus = false;
				unlock( );
			}
		}
	}

	public WikiArticle getWikiArticle( long id ) {
		lock( );
		WikiArticle article = null;

		try {
			// The lock is reentrant, so getWikiArticleCursor can take it again here; a null cursor
			// from a closed source gives a null article.
			Cursor c = getWikiArticleCursor( id );
			if ( c != null )
				article = dbHelper.getWikiArticle( c );

		} finally {
			unlock( );
		}
		return article;
	}

	public Cursor getWikiArticleNumberCursor() {
		synchronized ( rangeList ) {
			// Uses the last attached database, or "main" when none is attached.
			return dbHelper.getWikiArticleNumberCursor(
				attachedDatabaseCount > 0 ? rangeList.get( attachedDatabaseCount
					- 1 ).getDbName( ) : "main" );
		}
	}

	/**
	 * Binary search over the attached database ranges for the one holding the id
	 */
	public String idToDBName( long id ) {
		// Ids outside every attached range map to "main". With ranges WIKI1 1-100, WIKI2 101-200
		// and WIKI3 201-300, id 250 checks mid 1, moves i to 2, and the final check returns WIKI3.
		String ret = "main";
		if ( attachedDatabaseCount > 0 ) {
			int i = 0, j = attachedDatabaseCount - 1, mid;
			while ( j > i ) {
				mid = ( i + j ) / 2;
				DatabaseRange r = rangeList.get( mid );
				if ( id >= r.getFrom( ) && id <= r.getTo( ) ) {
					ret = r.getDbName( );
					return ret;
				} else {
					if ( id > r.getTo( ) ) {
						i = mid + 1;
					} else {
						j = mid;
					}
				}
			}
			DatabaseRange r = rangeList.get( i );
			if ( id >= r.getFrom( ) && id <= r.getTo( ) ) {
				ret = r.getDbName( );
			}
		}
		return ret;
	}

	public Cursor getWikiArticleCursor( long id ) {
		if ( !dbStatus ) {
			if ( DEBUG )
				open( );
			if ( !dbStatus )
				return null;
		}

		lock( );
		try {
			String dbName = idToDBName( id );
			return dbHelper.getWikiArticleCursor( dbName, id );
		} finally {
			unlock( );
		}
	}

	public void attacheDatabase( String pathFile ) {
		synchronized ( rangeList ) {
			// Aliases count from 1, giving WIKI1, WIKI2 and so on.
			int id = attachedDatabaseCount + 1;
			String attachedDbName = WikiDBHelper.ATTACHED_DB_AS_NAME
				+ id;
			dbHelper.attacheDatabase( pathFile, attachedDbName );
			int from = dbHelper.getMinId( attachedDbName );
			int to = dbHelper.getMaxId( attachedDbName );
			// A negative min or max keeps the range out of rangeList and leaves the count
			// unchanged, so the next attach uses the same alias.
			if ( to >= 0 && from >= 0 ) {
				numberOfRecords += ( to - from + 1 );
				rangeList
					.add( new DatabaseRange( from, to, attachedDbName, id ) );
				attachedDatabaseCount++;
			}
		}
	}

	public int getRandomId() {
		// Draws an id from 1 to numberOfRecords, not from the stored id ranges: with 1000 records,
		// Math.random()*1000 truncates to 0..999, and adding 1 gives 1..1000.
		int r = ( (int) ( Math.random( ) * numberOfRecords ) + 1 )
			% ( numberOfRecords + 1);

		// Any result outside 1..numberOfRecords, as when the count is 0, falls back to id 1.
		if ( r < 1 || r > numberOfRecords )
			r = 1;

		return r;
	}

	private int getNumberOfRecords( String dbName ) {
		int from = dbHelper.getMinId( dbName );
		int to = dbHelper.getMaxId( dbName );
		// Ids 5 to 14 count as 10; a negative bound counts as 0.
		return ( to >= 0 && from >= 0 ) ? to - from + 1 : 0;
	}


	public WikiArticle getRandomArticle() {
		WikiArticle ret = null;
		if ( !dbStatus ) {
			currentArticle = ret;
			return ret;
		}

		int r = getRandomId( );
		ret = ( currentArticle = getWikiArticle( r ) );
		return ret;
	}

	public String getRandomArticleTitle() {
		getRandomArticle( );
		// Null when the source is closed or no article came back for the drawn id.
		return ( currentArticle != null ? currentArticle.getTitle( ) : null );
	}

	public int getArticleCount() {
		return numberOfRecords;
	}

	public Cursor getMathEquationCursor( String equation ) {
		return dbHelper.getMathEquationCursor( equation );
	}

	public Cursor getDocumentTitleCursor( String dbName, String idList ) {
		return dbHelper.getDocumentTitleCursorById( dbName, idList );
	}

	public Cursor getIfRedirectCoursor( long id ) {
		// Routes the id as getWikiArticleCursor does, but without taking the lock or checking that
		// the source is open.
		String dbName = idToDBName( id );
		return dbHelper.getIfRedirectCursor( dbName, id );
	}

	/**
	 * @return the openMode
	 */
	public int getOpenMode() {
		return openMode;
	}

	/**
	 * @param openMode
	 *            the openMode to set
	 */
	public void setOpenMode(int openMode) {
		this.openMode = openMode;
	}

	public boolean checkRedirectArticle(String dbName, long id) {
		return ( version == WikiDBHelper.DATABASE_VERSION_1 ) ? false
			: dbHelper.isRedirectArticle( dbName, id );
	}

	/**
	 * @param id
	 * @return the title of the article with the given id
	 */
	public String getWikiArticleTitleById(long id) {
		return dbHelper.getWikiArticleTitle( id );
	}

	/**
	 * Inclusive id bounds of one attached database, with its alias and its attach number; the
	 * available flag starts false.
	 */
	public static class DatabaseRange {
		int from, to;
		String dbName;
		boolean avaiable;
		int id;

		public DatabaseRange(String dbName) {
			this( -1, -1, dbName, -1 );
		}

		/**
		 * @param from
		 * @param to
		 * @param dbName
		 * @param id
		 */
		public DatabaseRange(int from, int to, String dbName, int id) {
			this.from = from;
			this.to = to;
			this.dbName = dbName;
			this.id = id;
			this.avaiable = false;
		}

		/**
		 * @return the from
		 */
		public int getFrom() {
			return from;
		}

		/**
		 * @param from
		 *            the from to set
		 */
		public void setFrom(int from) {
			this.from = from;
		}

		/**
		 * @return the to
		 */
		public int getTo() {
			return to;
		}

		/**
		 * @param to
		 *            the to to set
		 */
		public void setTo(int to) {
			this.to = to;
		}

		/**
		 * @return the dbName
		 */
		public String getDbName() {
			return dbName;
		}

		/**
		 * @param dbName
		 *            the dbName to set
		 */
		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		/**
		 * @param id
		 *            the id to set
		 */
		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public void setAvailable(boolean b) {
			this.avaiable = b;
		}

		public boolean isAvailable() {
			return avaiable;
		}
	}

}
