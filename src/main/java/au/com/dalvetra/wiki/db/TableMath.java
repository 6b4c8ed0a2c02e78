/*
 * SQL text and names for a table of equation images. SCHEMA creates the table if it is absent.
 * SQL_QUERY_EQUATION_SELECTION, used with the one-column projection, filters on a, b, c and d
 * through four ? placeholders, which must be bound in that order.
 */
package au.com.dalvetra.wiki.db;

/**
 * Table for storing math equations
 */
public class TableMath {
  public final static String TABLE_NAME = "math";
  public final static String COLUMN_ID = "id";
  public final static String COLUMN_A = "a";
  public final static String COLUMN_B = "b";
  public final static String COLUMN_C = "c";
  public final static String COLUMN_D = "d";
  public final static String COLUMN_IMAGE = "content";
  /**
   * The primary key covers only a, b and c, so two rows that differ just in id or d cannot both be
   * stored.
   */
  public final static String SCHEMA =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
          + COLUMN_ID + " integer, "
          + COLUMN_A + " integer, "
          + COLUMN_B + " integer, "
          + COLUMN_C + " integer, "
          + COLUMN_D + " text, "
          + COLUMN_IMAGE + " blob, "
          + "PRIMARY KEY (" + COLUMN_A + ", " + COLUMN_B + ", " + COLUMN_C + ") )";

  public final static String SQL_QUERY_EQUATION =
      "select " + COLUMN_IMAGE + " from " + TABLE_NAME;

  public final static String[] SQL_QUERY_EQUATION_PROJECTION_CONTENT =
      new String[]{COLUMN_IMAGE};
  public final static String SQL_QUERY_EQUATION_SELECTION =
      " " + COLUMN_A + "=?" + " and " +
          COLUMN_B + "=?" + " and " +
          COLUMN_C + "=?" + " and " +
          COLUMN_D + "=?";
}
