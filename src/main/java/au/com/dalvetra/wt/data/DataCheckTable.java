/*
 * Keeps one row per domain in featured_check holding the last check time, the last feed
 * modification time and a feed type, and answers whether that domain's feed is due for a refresh.
 * Reads go through getRowCursor and pick a column by its position in COLUMNS, so the order of
 * COLUMNS and the index arguments must stay in step. The date updaters first insert a zero-filled
 * row when the domain has none, then update it and close the database they were handed, so callers
 * must not reuse that handle.
 */
package au.com.dalvetra.wt.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.dalvetra.android.data.Table;

import java.util.Calendar;

public class DataCheckTable {

  public static final String TABLE_NAME = "featured_check";

  public static final String COLUMN_DATE = "date";
  public static final String COLUMN_LAST_UPDATE = "last_update";
  public static final String COLUMN_DOMAIN = "domain";
  public static final String COLUMN_FEED_TYPE = "feed_type";

  /**
   * Order matters: getDate reads index 0 for date and index 1 for last_update, and getFeedType
   * reads index 3 for feed_type.
   */
  public static final String[] COLUMNS = { COLUMN_DATE, COLUMN_LAST_UPDATE, COLUMN_DOMAIN,
      COLUMN_FEED_TYPE };

  // Database creation SQL statement
  public static final String TABLE_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_DATE
      + " integer," + COLUMN_LAST_UPDATE + " integer," + COLUMN_DOMAIN + " text, "
      + COLUMN_FEED_TYPE + " integer,PRIMARY KEY (" + COLUMN_DOMAIN + "))";

  public static final String SQL_INSERT_EMPTY_ROW = "insert into " + TABLE_NAME + " values (?)";

  /**
   * Matches the domain's row only when both the check time and the feed modification time are
   * later than the cutoff, so either timestamp being old or zero makes the row miss.
   */
  public static final String SELECTIONS_FOR_DUE_CHECK = COLUMN_DATE + ">? and "
      + COLUMN_LAST_UPDATE + ">? and " + COLUMN_DOMAIN + "=?";

  /**
   * Returns the negation of Table.cursorHasRecord on the filtered cursor, so a domain with no row
   * at all also counts as due.
   */
  public static boolean dueForCheck(SQLiteDatabase database, String domain) {
    // eight hours before now
    long eightHoursAgo = Math.abs(Calendar.getInstance().getTimeInMillis() - 28800000L);
    // 28800000 ms is 8 × 3,600,000; with a clock reading of 100,000,000 ms the cutoff is
    // 71,200,000, passed as text to both timestamp placeholders.
    String cutoff = String.valueOf(eightHoursAgo);

    String[] selectionArgs = { cutoff, cutoff, domain };
    Cursor cursor = database.query(TABLE_NAME, COLUMNS, SELECTIONS_FOR_DUE_CHECK, selectionArgs,
        null, null, null);
    return !Table.cursorHasRecord(cursor);
  }

  /**
   * All timestamps start at 0, so dueForCheck treats a fresh row as due. A second row for the same
   * domain breaks the primary key, and SQLiteDatabase.insert reports that by returning -1 instead
   * of throwing.
   */
  public static void insertOneRow(SQLiteDatabase database, String domain) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_DATE, 0);
    values.put(COLUMN_LAST_UPDATE, 0);
    values.put(COLUMN_DOMAIN, domain);
    values.put(COLUMN_FEED_TYPE, 0);

    database.insert(TABLE_NAME, null, values);
  }

  public static long getLastFeedModifiedDate(SQLiteDatabase database, String domain) {
    return getDate(database, domain, 1);
  }

  public static Cursor getRowCursor(SQLiteDatabase database, String domain) {
    String[] whereArgs = { domain };
    return database.query(TABLE_NAME, COLUMNS, COLUMN_DOMAIN + "=?", whereArgs, null,
        null, null);
  }

  public static long getLastCheckDate(SQLiteDatabase database, String domain) {
    return getDate(database, domain, 0);
  }

  /**
   * index is a position in COLUMNS; a null cursor or a missing row yields 0.
   */
  private static long getDate(SQLiteDatabase database, String domain, int index) {
    Cursor cursor = getRowCursor(database, domain);
    long timestamp = 0;

    if (cursor != null && cursor.moveToFirst()) {
      timestamp = cursor.getLong(index);
    }
    if (cursor != null) {
      cursor.close();
    }

    return timestamp;
  }

  public static void updateLastFeedModifiedDate(SQLiteDatabase database, String domain,
      long lastModifiedDate) {
    updateDate(database, domain, lastModifiedDate, COLUMN_LAST_UPDATE);
  }

  public static void updateLastCheckDate(SQLiteDatabase database, String domain, long lastCheck) {
    updateDate(database, domain, lastCheck, COLUMN_DATE);
  }

  private static void updateDate(SQLiteDatabase database, String domain, long date, String column) {
    Cursor cursor = getRowCursor(database, domain);

    // Without this seed row the update below would match nothing and the date would not be stored.
    if (!Table.cursorHasRecord(cursor)) {
      insertOneRow(database, domain);
    }

    ContentValues values = new ContentValues();
    values.put(column, date);
    database.update(TABLE_NAME, values, COLUMN_DOMAIN + "=?", new String[] { domain });
    database.close();
  }

  /**
   * Unlike updateDate it seeds no row, so for a domain without a row nothing is stored; it also
   * closes the database.
   */
  public static void updateFeedType(SQLiteDatabase database, String domain, int type) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_FEED_TYPE, type);
    database.update(TABLE_NAME, values, COLUMN_DOMAIN + "=?", new String[] { domain });
    database.close();
  }

  /**
   * Defaults to 0 when the domain has no row.
   */
  public static int getFeedType(SQLiteDatabase database, String domain) {
    Cursor cursor = getRowCursor(database, domain);
    int type = 0;

    if (cursor != null && cursor.moveToFirst()) {
      type = cursor.getInt(3);
    }
    if (cursor != null) {
      cursor.close();
    }

    return type;
  }

  /**
   * Used by the upgrade from database version 1 to 2, where the table exists without feed_type.
   */
  public static void addFeedTypeColumn(SQLiteDatabase database) {
    database.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_FEED_TYPE + " integer");
  }

}
