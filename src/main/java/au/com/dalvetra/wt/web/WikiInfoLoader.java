/*
 * Loads the featured-article feed for a wiki domain in the background, keeping the result and its
 * bookkeeping in static fields shared by every instance. loadFeaturedFeed starts a task only when
 * none is marked working, and doInBackground decides whether a refresh is due. getFeedList either
 * fetches and stores the remote feed, replacing an empty one with a random page list, or reads the
 * stored list. onPostExecute then sends message 222 with the feed type code and the list, while
 * check runs the same fetch synchronously with a forced refresh for the target domain.
 */
package au.com.dalvetra.wt.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import au.com.dalvetra.android.services.ImageDownloader;
import au.com.dalvetra.feed.Feed;
import au.com.dalvetra.wiki.wiki.WikiApi;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.Initializer;
import au.com.dalvetra.wt.WikieTalkieApp;
import au.com.dalvetra.wt.data.WikieTalkieAppDataSource;

import java.util.Calendar;
import java.util.List;

// behavior of this loader is to load wiki stuff based on a favorite wikipedia domain
public class WikiInfoLoader extends WikiTask<Void, Integer, Object> {

  private Controller controller;

  public static final int OPERATION_TYPE_FEATURED_FEED = 0;

  // cached list in memory
  private static List<WikiPage> list = null;

  // wiki domain the feed is loaded for
  private static String currentFeedDomain;

  /**
   * Type code sent with the result: 9 from the constructor, 10 or 13 when a random list replaces
   * an empty feed, or the stored value when nothing was fetched.
   */
  private static int feedInType;

  /**
   * Time in milliseconds of the last feed stored in this process; 0 means none yet, and the data
   * source then decides whether to refresh.
   */
  private static long dateRetrieved = 0;

  public static String getCurrentFeedDomain() {
    return currentFeedDomain;
  }

  public static void setCurrentFeedDomain(String currentFeedDomain) {
    WikiInfoLoader.currentFeedDomain = currentFeedDomain;
  }

  public WikiInfoLoader(Controller controller, int operationType) {
    super();
    this.controller = controller;
    // Each new task resets the domain to the API's current one, overriding any value given to
    // setCurrentFeedDomain.
    currentFeedDomain = WikiApi.getInstance().getApiConfig().getDomain();
    feedInType = 9;
  }

  public static void clearList() {
    if (list != null) {
      list.clear();
    }
    list = null;
    if (dateRetrieved != 0) {
      WikieTalkieAppDataSource.getInstance().updateLastCheckDate(currentFeedDomain, 0);
      dateRetrieved = 0;
    }
  }

  @Override
  protected Object doInBackground(Void... params) {
    setWorking(true);

    long now = Calendar.getInstance().getTimeInMillis();
    boolean updateNeeded = false;
    if (dateRetrieved == 0) {
      updateNeeded = controller.getAppData().updateNeeded(currentFeedDomain);
    } else if ((now -  dateRetrieved) > 43200000L) {   // half a day
      updateNeeded = true;
    }

    list = getFeedList(controller, currentFeedDomain, updateNeeded);

    setWorking(false);
    return list;
  }

  @Override
  protected void onPostExecute(Object result) {
    controller.sendMessage(222, new WikieTalkieApp.MessagePackage(feedInType, result));
  }

  @SuppressLint("NewApi")
  public static void loadFeaturedFeed(Controller controller) {
    // A call made while a task or a check is marked working starts nothing.
    if (!isWorking()) {
      WikiInfoLoader task = new WikiInfoLoader(controller, OPERATION_TYPE_FEATURED_FEED);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        task.execute();
      }
    }
  }

  public static List<WikiPage> getList() {
    return list;
  }

  public static Feed<WikiPage> loadFeed(String wikiDomain, long lastModifiedDate) {
    return WikiApi.getInstance().getFeaturedFeed(wikiDomain, lastModifiedDate);
  }

  public static void updateFeed(String wikiDomain, Feed feed, WikieTalkieAppDataSource dataSource, ImageDownloader imageDownloader) {
    // A null or empty feed stores nothing and leaves dateRetrieved unchanged; a feed with no
    // modified date records the retrieval time instead.
    if (feed != null && feed.getList().size() > 0) {
      long lastModifiedDate = feed.getLastModifiedDate();
      dateRetrieved = Calendar.getInstance().getTimeInMillis();
      if (lastModifiedDate == 0) {
        lastModifiedDate = dateRetrieved;
      }
      dataSource.updateLastFeedModifiedDate(wikiDomain, lastModifiedDate);
      dataSource.updateFeed(wikiDomain, feed, imageDownloader);
      dataSource.updateLastCheckDate(wikiDomain, dateRetrieved);
    }
  }

  public static void check(Context context) {
    setWorking(true);

    Controller controller = Initializer.intializeController(context);
    WikieTalkieAppDataSource dataSource = controller.getAppData();
    ImageDownloader imageDownloader = controller.getImageDownloader();
    String wikiDomain = controller.getSettings().getTargetDomain();

    // The returned list is discarded; only what getFeedList stores through the data source
    // remains.
    WikiInfoLoader.getFeedList(controller, wikiDomain, true);

    setWorking(false);
  }

  public static List<WikiPage> getFeedList(Controller controller, String wikiDomain, boolean updateNeeded) {
    List<WikiPage> list = null;
    Feed<WikiPage> feed = null;

    WikieTalkieAppDataSource dataSource = controller.getAppData();
    if (updateNeeded) {
      feed = loadFeed(wikiDomain, dataSource.getLastFeedModifiedDate(wikiDomain));

      // reload and update
      if (feed != null && feed.getList().size() == 0) {
        list = getRandomListIfEmpty(controller, wikiDomain);
        feed.setList(list);
      }

      // A null feed, from a failed fetch, stores nothing here, and the stored list is read below.
      updateFeed(wikiDomain, feed, dataSource, controller.getImageDownloader());
      dataSource.updateFeedType(wikiDomain, feedInType);
    }

    if (feed != null) {
      list = feed.getList();
    } else {
      list = dataSource.getFeedList(wikiDomain);
      feedInType = dataSource.getFeedType(wikiDomain);
    }
    return list;
  }

  public static List<WikiPage> getRandomListIfEmpty(Controller controller, String wikiDomain) {
    List<WikiPage> lst = controller.getDataSource().getRandomPageList(wikiDomain);
    feedInType = controller.getDataSource().isFromLocal() ?
        10 : 13;
    return lst;
  }

}
