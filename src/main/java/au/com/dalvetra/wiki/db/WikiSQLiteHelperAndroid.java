/*
 * Read-only Android access to a Wikipedia SQLite database through a SQLiteDatabase handle. The
 * constructors record the directory, file name and title-table flag, and the handle is null until
 * onOpen opens it in the chosen mode, so every query needs onOpen first. Query methods build
 * cursors against "main" or an attached database, with table names from
 * WikiCommon.getDatabaseTableName. The value getters turn those cursors into WikiArticle objects,
 * ids or titles and close them. Write and create methods are deliberately empty.
 */
package au.com.dalvetra.wiki.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;

import au.com.dalvetra.wiki.wiki.WikiArticle;
import au.com.dalvetra.wikisqlite.R;

import java.io.File;

/**
 * This is a wrapper to implement interface {@link BasicWikiDBHelper} providing with database
 * read/write, open, close options for Android application.
 */
public class WikiSQLiteHelperAndroid extends SQLiteOpenHelper implements WikiDBHelper {
	private static final String DATABASE_NAME = "wikipedia.db";
	private static final String LOG_TAG = "WikiSQLiteHelper";

	/**
	 * Directory of the database file, used by the two external onOpen modes and by
	 * WikiSQLiteHelperContext; the single-argument constructor leaves it null.
	 */
	private String dbPath;
	private String dbFile;
	private SQLiteDatabase database;
	/**
	 * True only while database holds a handle opened by onOpen; it guards both repeated opens and
	 * onClose.
	 */
	private boolean databaseOpened;
	/**
	 * Filled from the has_title_table resource in init; when false, title lookups return null
	 * without querying.
	 */
	private boolean hasTitleTable;
	
	// initialization method
	public WikiSQLiteHelperAndroid(Context context) {
		this(context, null, DATABASE_NAME);
	}

	public WikiSQLiteHelperAndroid(Context context, String dbPath) {
		this(context, dbPath, DATABASE_NAME);
	}

	public WikiSQLiteHelperAndroid(Context context, String dbPath, String name) {
		// The schema version comes from an integer resource rather than a constant.
		super(context, name, null, context.getResources().getInteger(R.integer.database_version));
		this.dbPath = dbPath;
		this.dbFile = name;
		database = null;
		databaseOpened = false;
		
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WikiSQLiteHelperAndroid(Context context, String dbPath, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
		this.dbPath = dbPath;
		this.dbFile = name;
		database = null;
		databaseOpened = false;
		
		init(context);
	}
	
	private void init(Context context) {
		this.setHasTitleTable(context.getResources().getBoolean(R.bool.has_title_table));
	}
	
	@Override
	public boolean hasTitleTable() {
		return hasTitleTable;
	}

	@Override
	public void setHasTitleTable(boolean hasTitleTable) {
		this.hasTitleTable = hasTitleTable;
	}

	@Override
	public void onConnection(String dbName) {
		// Do nothing, the connection is made when the database file is opened
	}
	
	@Override
	public void onOpen(int mode) {
		// Only the two external modes use this path; modes 2 and the default go through
		// SQLiteOpenHelper, which resolves the file name itself.
		String dbPathFileStr = dbPath + File.separator + dbFile;
		
		// A second call while open does nothing, even with a different mode, so onClose must run
		// before reopening in another mode.
		if (!databaseOpened) {
			boolean testIt = true;
			try {
				if (mode == DATABASE_SOURCE_N_MODE_ANDROID_EXTERNAL_READONLY) {
					database = SQLiteDatabase.openDatabase(
						dbPathFileStr, null,
						SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} else if (mode == DATABASE_SOURCE_N_MODE_ANDROID_EXTERNAL_WRITEABLE) {
					database = SQLiteDatabase.openOrCreateDatabase(new File(
						dbPathFileStr), null);
				} else if (mode == 2) {
					database = this.getWritableDatabase();
				} else {
					database = this.getReadableDatabase();
				}
			} catch (Exception e) {
				// Any open failure is swallowed and leaves databaseOpened false, so a later onOpen
				// retries and onClose skips the handle.
				testIt = false;
			}
			databaseOpened = testIt;
		}
	
	}
	
	@Override
	public void onClose() {
		if (databaseOpened) {
			database.close();
			databaseOpened = false;
		}
	}
	
	/**
	 * In Android, we use default articles table created inside the database
	 */
	@Override
	public void createWikiArticleTable() {

	}
	
	/**
	 * Method not being used for reading Wikipedia database in Android
	 */
	@Override
	public void insertArticle(WikiArticle article) throws SQLException {		
	}
	
	@Override
	public WikiArticle getWikiArticle(Cursor cursor) {
		WikiArticle article = null;
		try {
			// Only the first row becomes an article. Any exception while reading yields null, and
			// the cursor is closed either way.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				article = cursorToArticle(cursor);
				cursor.moveToNext();
			}
		} catch (Exception e) {
		}
		// make sure to close the cursor
		cursor.close();
		return article;
	}
	
	@Override
	public WikiArticle getWikiArticle(String dbName, long id) {
		WikiArticle article = null;
		
		Cursor cursor = getWikiArticleCursor(dbName, id);
		if(cursor != null) {
			// The cursor is already closed by getWikiArticle(Cursor). The stored id is then forced
			// to the requested one.
			article = this.getWikiArticle(cursor);
			cursor.close();
			if (article != null)
				article.setId(id);
		}
		return article;
	}
	
	@Override
	public WikiArticle getWikiArticle(long articleId) {
		return getWikiArticle("main", articleId);
	}
	
	/**
	 * Columns are read by position, so this depends on the table layout and the static
	 * WikiDataSource settings. In version 1, column 2 is the trimmed title, 3 the abstract and 4
	 * the article, and column 1 is not read. Later versions read column 1 as article_id and column
	 * 2 as the abstract when dataType is 1, otherwise as the article body. From version 2 on,
	 * column 3 equal to 1 marks a redirect.
	 */
	public static WikiArticle cursorToArticle(Cursor cursor) {
		WikiArticle article = new WikiArticle(WikiArticle.defaultMode);
		
		article.setId(cursor.getLong(0)); // the first column (zero) is id
		
		if(WikiDataSource.version == DATABASE_VERSION_1) {
			article.setTitle(cursor.getString(2).trim());
			article.setAbstract(cursor.getBlob(3));
			article.setArticle(cursor.getBlob(4));
		} else {
			article.setArticleId(cursor.getInt(1));
			if(WikiDataSource.dataType == 1){
				article.setAbstract(cursor.getBlob(2));
			}
			else{
				article.setArticle(cursor.getBlob(2));
			}
			if(WikiDataSource.version >= DATABASE_VERSION_2) {
				article.setRedirect(cursor.getInt(3) == 1 ? true: false);
			}
			
		}
		return article;
	}

	/**
	 * Method not being used for reading Wikipedia database in Android
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	/**
	 * Method not being used for reading Wikipedia database in Android
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Method not being used for reading Wikipedia database in Android
	 */
	@Override
	public void insertTitle(WikiArticle article) throws SQLException {
	}

	/**
	 * Method not being used for reading Wikipedia database in Android
	 */
	@Override
	public void updateArticleArticle(WikiArticle article) throws SQLException {
	}

	/**
	 * Method not being used for reading Wikipedia database in Android
	 */
	@Override
	public void updateArticleAbstract(WikiArticle article) throws SQLException {
	}
	
	@Override
	public void attacheDatabase(String pathFile, String asName) {

		// quotes in the path are doubled to keep the SQL string literal intact
		String sql = "attach '" + String.valueOf(pathFile).replace("'", "''") + "' as " + asName;
	
		// Throws if onOpen has not produced a handle, because database is still null.
		database.execSQL(sql);
	
	}
	
	@Override
	public int getMinId(String dbName) {
		String sql = "SELECT MIN(id) FROM "+WikiCommon.getDatabaseTableName(dbName, "articles");
		Cursor cursor = database.rawQuery(sql, null);
		// Stays -1 when the query yields no row.
		int ret = -1;
		if(cursor != null && cursor.moveToFirst()) {
			ret = cursor.getInt(0);
			cursor.moveToNext();
			cursor.close();
		}
		return ret;
	}

	@Override
	public int getMaxId(String dbName) {
		Cursor cursor;
		
		cursor = getMaxIdCursor(dbName);
		
		int ret = -1;
		if(cursor != null && cursor.moveToFirst()) {
			ret = cursor.getInt(0);
			cursor.moveToNext();
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * Also serves getWikiArticleNumberCursor, so the article count is taken to be the largest id.
	 */
	public Cursor getMaxIdCursor(String dbName) {
		String sql = "SELECT MAX(id) FROM "+WikiCommon.getDatabaseTableName(dbName, "articles");
		return database.rawQuery(sql, null);
	}
	
	@Override
	public Cursor getWikiArticleCursor(String dbName, long id) {
		// All columns are selected so that cursorToArticle can read them by position.
		return database.query(WikiCommon.getDatabaseTableName(dbName, "articles"), null, "id="+String.valueOf(id), null, null, null, null);
	}
	
	@Override
	public Cursor getWikiArticleNumberCursor(String dbName) {
		return getMaxIdCursor(dbName);
	}
	
	@Override
	public Cursor getMathEquationCursor(String equationId) {
		// The first three characters become their numeric char codes and the rest stays text, so
		// "xyz42" queries a=120, b=121, c=122, d="42". An id shorter than three characters throws
		// StringIndexOutOfBoundsException.
		int a = equationId.charAt(0);
		int b = equationId.charAt(1);
		int c = equationId.charAt(2);
		String d = equationId.substring(3);
							
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("math");
		
		// selection argument
		String[] selectionArgs = new String[] {
											Integer.toString(a), 
											Integer.toString(b), 
											Integer.toString(c),
											d 
											};
		// query the database
		return queryBuilder.query(database, TableMath.SQL_QUERY_EQUATION_PROJECTION_CONTENT,
	               " a=? and b=? and c=? and d=?", selectionArgs, null, null, null);
	}
	
	@Override
	public Cursor getDocumentTitleCursorById(String dbName, String idList) {
		// The list "5,12,40" becomes "id in (?,?,?)" with arguments 5, 12 and 40. Each run of
		// non-comma characters becomes one placeholder, matching the split below.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(WikiCommon.getDatabaseTableName(dbName, "articles"));
		
		// selection argument: each id of the comma-separated list gets a placeholder of its own
		String[] selectionArgs = idList.split(",");
		// query the database
		return queryBuilder.query(database, 
				new String[] {"id", "title"},
	               " id in (" + idList.replaceAll("[^,]+", "?") + ") ", selectionArgs, null, null, null);

	}
	
	@Override
	public Cursor getIfRedirectCursor(String dbName, long id) {
		// The id is concatenated into the filter, and only rows with redirect=1 match.
		return database.query(WikiCommon.getDatabaseTableName(dbName, "articles"), null, "id="+String.valueOf(id)+" and redirect=1", null, null, null, null);
	}
	
	@Override
	public boolean isRedirectArticle(String dbName, long id) {
		Cursor cursor = getIfRedirectCursor(dbName, id);
		boolean ret = false;
		// A matching row means a redirect; a null cursor or no rows means false.
		if(cursor != null && cursor.getCount() > 0){
			ret = true;
		}
		if(cursor != null)
			cursor.close();
		return ret;
	}
	
	public Cursor getWikiArticleTitleCursor(long id) {
		Cursor cursor = null;
		
		// Without a title table the cursor stays null, so getWikiArticleTitle returns null.
		if(this.hasTitleTable()) {
			String sql = "SELECT title FROM "+WikiCommon.getDatabaseTableName("main", "titles") + " where id=" + id;
			cursor = database.rawQuery(sql, null);		
		}
		
		return cursor;
	}
	
	@Override
	public String getWikiArticleTitle(long id) {
		Cursor cursor = getWikiArticleTitleCursor(id);
		String title=null;

		// Only the first matching row's title is used.
		if(cursor != null && cursor.moveToFirst()) {
			title = cursor.getString(0);
			cursor.moveToNext();
		}
		if(cursor != null)
			cursor.close();
		return title;
	}

	/**
	 * This is a context wrapper for the dbPath
	 */
	public class WikiSQLiteHelperContext extends ContextWrapper {
	
		public WikiSQLiteHelperContext(Context base) {
			super(base);
		}
	
		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode,
						SQLiteDatabase.CursorFactory factory) {
	
				if (dbPath != null) {
					File dir = new File(dbPath);
					if(!dir.exists())
						dir.mkdirs();
				}
				if (dbPath != null)
					return SQLiteDatabase.openDatabase(dbPath + "/" + name, null,
							SQLiteDatabase.CREATE_IF_NECESSARY);
				else
					return SQLiteDatabase.openDatabase(name, null,
							SQLiteDatabase.CREATE_IF_NECESSARY);
			}	
	}
}
