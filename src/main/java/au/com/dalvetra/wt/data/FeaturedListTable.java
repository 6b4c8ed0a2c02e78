/*
 * Caches featured wiki pages per language domain, including a thumbnail blob, in the featured
 * table keyed by id and title. Reads build cursors over COLUMNS_FOR_WIKI_PAGE ordered newest
 * first, and hasFeed checks existence either for a whole domain or for one page. Writes come as a
 * batch insert plus pruning: deleteOldFeed drops a domain's rows that are absent from the current
 * id list, and deleteFeedWithoutImage drops rows with no image. Every write method closes the
 * database it receives.
 */
package au.com.dalvetra.wt.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import au.com.dalvetra.android.data.Table;
import au.com.dalvetra.wiki.wiki.WikiPage;

import java.util.List;

public class FeaturedListTable {

  public static final String TABLE_NAME = "featured";

  public static final String COLUMN_ID = "id";
  public static final String COLUMN_TITLE = "title";
  public static final String COLUMN_IMAGE_URL = "image_url";
  public static final String COLUMN_DOMAIN = "domain";
  public static final String COLUMN_DESCRIPTION = "description";
  /*** calendar */
  public static final String COLUMN_DATE = "date";
  public static final String COLUMN_IMAGE = "image";

  /******************* SQL CREATE TABLE STATEMENT ********************/
  public static final String TABLE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_ID
      + " integer, " + COLUMN_TITLE + " text, " + COLUMN_IMAGE_URL + " text, "
      + COLUMN_DOMAIN + " text, " + COLUMN_DATE + " integer, " + COLUMN_DESCRIPTION + " text, "
      + COLUMN_IMAGE + " blob, PRIMARY KEY (" + COLUMN_ID + ", " + COLUMN_TITLE + ") )";

  public static final String SQL_INSERT_FEED = "insert into " + TABLE_NAME + " (" + COLUMN_ID
      + ", " + COLUMN_TITLE + ", " + COLUMN_IMAGE_URL + ", " + COLUMN_DOMAIN + ", " + COLUMN_DATE
      + ", " + COLUMN_DESCRIPTION + ") values (?, ?, ?, ?, ?, ?)";

  public static final String SQL_GET_TODAY_FEATURED_COUNT = "select count(*) from " + TABLE_NAME
      + " where " + COLUMN_DOMAIN + "=?";

  public static final String SQL_GET_TODAY_FEATURED_FEED = "select * from " + TABLE_NAME
      + " where " + COLUMN_DOMAIN + "=?";

  /**
   * Filters on domain only.
   */
  public static final String SQL_WHERE_DATE_AND_DOMAIN = COLUMN_DOMAIN + "=?";

  /**
   * Mirrors the composite primary key, so at most one row can match.
   */
  public static final String SQL_WHERE_ID_AND_TITLE = COLUMN_ID + "=? and " + COLUMN_TITLE + "=?";

  /**
   * The order title, domain, image URL, image is what the data source's cursorToPage reads by
   * positions 0 to 3.
   */
  public static final String[] COLUMNS_FOR_WIKI_PAGE = { COLUMN_TITLE, COLUMN_DOMAIN,
      FeaturedListTable.COLUMN_IMAGE_URL, FeaturedListTable.COLUMN_IMAGE };

  private static final String LOG_TAG = "FeaturedListTable";

  /**
   * Rows come newest first by date, which is the insertion time set in insert.
   */
  public static Cursor getFeedListCursor(SQLiteDatabase database, String domain) {
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    queryBuilder.setTables(TABLE_NAME);

    String[] whereArgs = { domain };
    return queryBuilder.query(database, COLUMNS_FOR_WIKI_PAGE, SQL_WHERE_DATE_AND_DOMAIN,
        whereArgs, null, null, COLUMN_DATE + " DESC");
  }

  public static Cursor getFeedCursorById(SQLiteDatabase database, int id, String title) {
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    queryBuilder.setTables(TABLE_NAME);

    String[] whereArgs = { String.valueOf(id), title };
    return queryBuilder.query(database, COLUMNS_FOR_WIKI_PAGE, SQL_WHERE_ID_AND_TITLE,
        whereArgs, null, null, COLUMN_DATE + " DESC");
  }

  public static boolean hasFeed(SQLiteDatabase database, String domain) {
    Cursor cursor = getFeedListCursor(database, domain);
    return Table.cursorHasRecord(cursor);
  }

  /**
   * Walks the list from its end so the first page is inserted last and gets the latest or an equal
   * timestamp; with the DESC date ordering, pages A, B, C inserted as C, B, A read back as A, B, C
   * unless their times tie. The description column is never set and stays null.
   */
  public static void insert(SQLiteDatabase database, List<WikiPage> pages) {
    database.beginTransaction();

    for (int i = pages.size() - 1; i > -1; i--) {
      WikiPage page = pages.get(i);

      ContentValues values = new ContentValues();
      int id = page.toId();
      long now = System.currentTimeMillis();

      values.put(COLUMN_ID, id);
      values.put(COLUMN_DATE, now);
      values.put(COLUMN_DOMAIN, page.getLangCode());
      values.put(COLUMN_TITLE, page.getTitle());
      values.put(COLUMN_IMAGE_URL, page.getThumbnailLink());
      values.put(COLUMN_IMAGE, page.getImgBytes());

      // A page whose id and title are already stored breaks the primary key; insert returns -1 for
      // it and the loop carries on.
      database.insert(FeaturedListTable.TABLE_NAME, null, values);
    }

    // Marking success before endTransaction commits all rows of the batch together.
    database.setTransactionSuccessful();
    database.endTransaction();
    database.close();
  }

  public static void deleteFeedWithoutImage(SQLiteDatabase database) {
    database.delete(FeaturedListTable.TABLE_NAME,
        FeaturedListTable.COLUMN_IMAGE + " is null", null);
    database.close();
  }

  /**
   * idList is a comma-separated list of ids joined directly into the SQL; for example "5,9" keeps
   * ids 5 and 9 for that domain and deletes its other rows, leaving other domains untouched.
   */
  public static void deleteOldFeed(SQLiteDatabase database, String idList, String domain) {
    String removeStatement = "delete from " + FeaturedListTable.TABLE_NAME + " where "
        + FeaturedListTable.COLUMN_ID + " not in (" + idList + ") and "
        + FeaturedListTable.COLUMN_DOMAIN + "=?";

    database.execSQL(removeStatement, new Object[] { domain });
    long removedFeeds = 0;
    Log.d(LOG_TAG, "removed " + removedFeeds + " old feeds.");

    database.close();

  }

  public static boolean hasFeed(SQLiteDatabase database, WikiPage page) {
    Cursor cursor = getFeedCursorById(database, page.toId(), page.getTitle());

    return Table.cursorHasRecord(cursor);
  }

}
