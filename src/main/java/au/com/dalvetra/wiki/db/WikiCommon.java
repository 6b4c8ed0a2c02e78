package au.com.dalvetra.wiki.db;

/**
 * A collection of commonly used methods
 *
 */
public class WikiCommon {
  /**
   * Get full database table name for SQL statement
   *
   * @param dbName   database name
   * @param tableName table name
   * @return full name for the table
   */
  public static String getDatabaseTableName( String dbName, String tableName ) {
    // A null or empty dbName yields the bare table name. ("WIKI1", "math") gives "WIKI1.math".
    return dbName != null && dbName.length() > 0 ?
        ( dbName + "." + tableName ) : tableName;
  }
}
