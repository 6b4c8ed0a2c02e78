/*
 * Database contract used by WikiDataSource. It calls onConnection with a source path, then onOpen
 * with one of the DATABASE_SOURCE_N_MODE values, then attacheDatabase together with getMinId and
 * getMaxId to learn each extra database's id range. Article and title reads and writes, and table
 * creation, sit alongside these calls.
 */
package au.com.dalvetra.wiki.db;

import au.com.dalvetra.wiki.wiki.WikiArticle;

import java.sql.SQLException;

public interface BasicWikiDBHelper {
    /**
     * Database version constants.
     */
  public static final int DATABASE_VERSION_1 = 1;
  public static final int DATABASE_VERSION_2 = 2;
  public static final int DATABASE_VERSION_3 = 3;
  public static final int DATABASE_VERSION_4 = 4;

  /**
   * Number definition for database source selection
   */
  public static final int DATABASE_SOURCE_N_MODE_ANDROID_PRIVATE_WRITEABLE = 0;
  public static final int DATABASE_SOURCE_N_MODE_ANDROID_PRIVATE_READONLY = 1;
  public static final int DATABASE_SOURCE_N_MODE_ANDROID_EXTERNAL_WRITEABLE = 2;
  public static final int DATABASE_SOURCE_N_MODE_ANDROID_EXTERNAL_READONLY = 3;

  /**
   * Name prefix for attached databases
   */
  public static final String ATTACHED_DB_AS_NAME = "WIKI";

  public void createWikiArticleTable();
  /**
   * WikiDataSource treats a negative result from getMinId or getMaxId as a database with no ids.
   */
  public int getMinId( String dbName ) ;
  /**
   * dbName is ATTACHED_DB_AS_NAME plus a number counting from 1, such as WIKI1, and the same name
   * is passed back as dbName to later queries.
   */
  public void attacheDatabase( String pathFile, String dbName );
  public int getMaxId( String dbName );

  public WikiArticle getWikiArticle(long id);

  public void insertArticle(WikiArticle article) throws SQLException;
  public void insertTitle(WikiArticle article) throws SQLException;

  public void updateArticleAbstract(WikiArticle article) throws SQLException;
  public void updateArticleArticle(WikiArticle article) throws SQLException;

  public WikiArticle getWikiArticle(String dbName, long id);
  public String getWikiArticleTitle(long id);

  public void onConnection(String source);
  public void onOpen(int openMode);
  public void onClose();
}
