/*
 * Wraps a WikieTalkieDatabaseHelper behind a process-wide instance and serves feed and check-date
 * operations by handing the helper's readable or writable database to FeaturedListTable and
 * DataCheckTable. updateFeed is the main refresh path: it downloads thumbnails for pages not yet
 * stored, prunes stored pages missing from the new feed, then inserts the new ones. The closed
 * flag only gates dbHelper.close, and ready is a synchronized flag this class only stores.
 */
package au.com.dalvetra.wt.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import au.com.dalvetra.android.services.ImageDownloader;
import au.com.dalvetra.android.utils.BitmapUtils;
import au.com.dalvetra.feed.Feed;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;

import java.util.ArrayList;
import java.util.List;

public class WikieTalkieAppDataSource {

  private WikieTalkieDatabaseHelper dbHelper;
  /**
   * Set by createInstance; getInstance() returns null until then.
   */
  private static WikieTalkieAppDataSource instance;
  private boolean ready;
  private boolean closed;

  @SuppressWarnings("unused")
  private static final String LOG_TAG = "WikieTalkieAppDataSource";

  public WikieTalkieAppDataSource(Controller controller) {
    dbHelper = new WikieTalkieDatabaseHelper(controller);
    ready = false;
    // Starts as closed, so close() does nothing until open() has been called.
    closed = true;
  }

  public static WikieTalkieAppDataSource getInstance() {
    return instance;
  }

  /**
   * Synchronized so two first callers do not both build an instance; calling createInstance
   * directly still replaces it unconditionally.
   */
  public synchronized static WikieTalkieAppDataSource getInstance(Controller controller) {
    if (instance == null) {
      createInstance(controller);
    }
    return getInstance();
  }

  public static void createInstance(Controller controller) {
    instance = new WikieTalkieAppDataSource(controller);
  }

  /**
   * Opens nothing itself; databases are obtained from the helper on each data call.
   */
  public void open() throws SQLException {
    closed = false;
  }

  public void close() {
    if (!closed) {
      dbHelper.close();
      closed = true;
    }
  }

  public synchronized boolean isReady() {
    return ready;
  }

  public synchronized void setReady(boolean ready) {
    this.ready = ready;
  }

  /**
   * Any exception while reading stops the loop and returns the pages read so far; the cursor is
   * closed either way, so callers must not reuse it.
   */
  public List<WikiPage> cursorToFeedList(Cursor cursor) {
    List<WikiPage> pages = new ArrayList<WikiPage>();

    try {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        WikiPage page = cursorToPage(cursor);
        pages.add(page);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      // return the pages read so far
    } finally {
      cursor.close();
    }
    return pages;
  }

  /**
   * Positions follow FeaturedListTable.COLUMNS_FOR_WIKI_PAGE.
   */
  private WikiPage cursorToPage(Cursor cursor) {
    WikiPage wikiPage = new WikiPage();
    wikiPage.setTitle(cursor.getString(0));
    wikiPage.setLangCode(cursor.getString(1));
    wikiPage.setThumbnailLink(cursor.getString(2));
    wikiPage.setImgBytes(cursor.getBlob(3));
    return wikiPage;
  }

  public void insertFeed(List<WikiPage> pages) {
    SQLiteDatabase database = dbHelper.getWritableDatabase();

    FeaturedListTable.insert(database, pages);
  }

  /**
   * True when the check is due or the domain has no cached pages; the second query runs only when
   * the first returns false.
   */
  public boolean updateNeeded(String domain) {
    SQLiteDatabase database = dbHelper.getReadableDatabase();

    return DataCheckTable.dueForCheck(database, domain)
        || !FeaturedListTable.hasFeed(database, domain);

  }

  public List<WikiPage> getFeedList(String domain) {
    SQLiteDatabase database = dbHelper.getReadableDatabase();

    Cursor cursor = FeaturedListTable.getFeedListCursor(database, domain);
    return cursorToFeedList(cursor);
  }

  public boolean hasFeed(WikiPage page) {
    return FeaturedListTable.hasFeed(dbHelper.getReadableDatabase(), page);
  }

  public void clearFeedWithoutImage() {
    SQLiteDatabase database = dbHelper.getWritableDatabase();
    FeaturedListTable.deleteFeedWithoutImage(database);
  }

  public void clearOldFeed(String idList, String domain) {
    SQLiteDatabase database = dbHelper.getWritableDatabase();
    FeaturedListTable.deleteOldFeed(database, idList, domain);
  }

  public long getLastFeedModifiedDate(String domain) {
    return DataCheckTable.getLastFeedModifiedDate(dbHelper.getReadableDatabase(), domain);
  }

  public void updateLastFeedModifiedDate(String domain, long lastModifiedDate) {
    DataCheckTable.updateLastFeedModifiedDate(dbHelper.getWritableDatabase(), domain,
        lastModifiedDate);
  }

  /**
   * Returns without touching storage for a null feed or an empty list, so an empty result never
   * prunes the cache.
   */
  public void updateFeed(String domain, Feed<WikiPage> result, ImageDownloader downloader) {
    if (result == null) {
      return;
    }
    List<WikiPage> list = result.getList();
    if (list == null || list.size() <= 0) {
      return;
    }

    StringBuffer idList = new StringBuffer();
    ArrayList<WikiPage> pagesToSave = new ArrayList<WikiPage>();
    for (int j = 0; j < list.size(); j++) {
      WikiPage page = list.get(j);

      // Only unseen pages are downloaded and saved; stored ones keep their row but still go into
      // idList below so pruning spares them.
      if (!this.hasFeed(page)) {
        // download the thumbnail image and put it in the object.
        String imageUrl = page.getThumbnailLink();

        // Without a downloader or a URL the page is saved with whatever image bytes it already
        // carries, possibly none, and clearFeedWithoutImage would later delete such a row.
        if (downloader != null && imageUrl != null && imageUrl.length() > 0) {
          Bitmap bitmap = downloader.downloadFileWithUrl(imageUrl);
          byte[] image = BitmapUtils.bitmapToBytes(bitmap);
          page.setImgBytes(image);
        }

        pagesToSave.add(page);
      }

      if (idList.length() > 0) {
        idList.append(',');
      }

      // For pages with ids 5, 9 and 12 this builds "5,9,12".
      idList.append(page.toId());
    }

    // Pruning runs before the insert so the new pages, whose ids are in the list, are not deleted;
    // each table call closes its database, and the next helper call opens it again.
    if (idList.toString().length() > 0) {
      clearOldFeed(idList.toString(), domain);
    }

    insertFeed(pagesToSave);
  }

  public long getLastCheckDate(String domain) {
    return DataCheckTable.getLastCheckDate(dbHelper.getReadableDatabase(), domain);
  }

  public void updateLastCheckDate(String domain, long lastCheck) {
    DataCheckTable.updateLastCheckDate(dbHelper.getWritableDatabase(), domain, lastCheck);
  }

  public boolean isClosed() {
    return closed;
  }

  public void setClosed(boolean closed) {
    this.closed = closed;
  }

  public void updateFeedType(String domain, int type) {
    DataCheckTable.updateFeedType(dbHelper.getWritableDatabase(), domain, type);
  }

  public int getFeedType(String domain) {
    return DataCheckTable.getFeedType(dbHelper.getReadableDatabase(), domain);
  }
}
