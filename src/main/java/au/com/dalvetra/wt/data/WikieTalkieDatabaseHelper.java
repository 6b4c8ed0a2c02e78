/*
 * Opens the app's SQLite database at version 2, creating the featured and featured_check tables on
 * first use and seeding a check row for the configured target domain so later date updates and due
 * checks find a row. Upgrades handle only the step from version 1 to 2, adding the feed_type
 * column; fresh installs already get that column from the create statement.
 */
package au.com.dalvetra.wt.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.dalvetra.wt.Controller;

public class WikieTalkieDatabaseHelper extends SQLiteOpenHelper {

  private Controller controller;
  // Database creation sql statement
  public static final String[] TABLE_CREATE_SQLS = { FeaturedListTable.TABLE_CREATE,
      DataCheckTable.TABLE_CREATE, };

  public static final String[] TABLE_NAMES = { FeaturedListTable.TABLE_NAME,
      DataCheckTable.TABLE_NAME };

  public static final String DB_NAME = "wikietalkie.db";
  public static final int DB_VERSION = 2;

  /**
   * The controller supplies the context here and is kept for onCreate, which reads the target
   * domain from its settings.
   */
  public WikieTalkieDatabaseHelper(Controller controller) {
    super(controller.getContext(), DB_NAME, null, DB_VERSION);
    this.controller = controller;
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    for (int i = 0; i < TABLE_CREATE_SQLS.length; i++) {
      database.execSQL(TABLE_CREATE_SQLS[i]);
    }

    // populate data for the target domain so that updates can be performed as needed.
    DataCheckTable
        .insertOneRow(database, controller.getSettings().getTargetDomain());
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // Any other pair of versions leaves the schema unchanged.
    if (newVersion == 2 && oldVersion == 1) {
      DataCheckTable.addFeedTypeColumn(database);
    }
  }

  /**
   * Drops each table listed in TABLE_NAMES if it exists.
   */
  @SuppressWarnings("unused")
  private void dropTables(SQLiteDatabase database) {
    for (int i = 0; i < TABLE_NAMES.length; i++) {
      database.execSQL("drop table if exists " + TABLE_NAMES[i]);
    }
  }
}
