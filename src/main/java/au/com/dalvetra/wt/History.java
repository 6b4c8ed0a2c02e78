/*
 * Keeps three stores of pages read in step: the in-memory list of this run (searchHistory), the
 * on-disk cache of serialized pages, and the adapter the history list shows. add updates the run
 * list at once and posts the adapter update to the main thread. startHistoryLoadingTask merges the
 * disk and run pages on a worker thread and passes the result to show, which rebuilds the adapter
 * on the main thread. Pages are matched by language code and title, so a page appears only once
 * however often it is read.
 */
package au.com.dalvetra.wt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import au.com.dalvetra.android.utils.ListViewItemAdapter;
import au.com.dalvetra.wiki.wiki.PageHistory;
import au.com.dalvetra.wiki.wiki.WikiPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The pages read: the back-navigation history, the pages found in this run (newest first), and the
 * cache of parsed articles, one serialized page per file in the app's cache folder. The history
 * list shows both the pages of this run and the cached ones.
 */
public class History implements AdapterView.OnItemClickListener {
	private static final String LOG_TAG = "History";

	private Controller controller;
	private File cacheDir;
	private PageHistory pageHistory;
	private ArrayList<WikiPage> searchHistory;
	private ListViewItemAdapter<WikiPage> adapter;
	private Handler handler;

	public History(Controller controller) {
		this.controller = controller;
		// The cache is the "pages" subfolder of the app's cache folder. If mkdirs fails, nothing
		// is thrown here; isCacheEnabled reports it later.
		cacheDir = new File(controller.getContext().getCacheDir(), "pages");
		cacheDir.mkdirs();
		pageHistory = new PageHistory();
		searchHistory = new ArrayList<WikiPage>();
		adapter = new ListViewItemAdapter<WikiPage>(new ArrayList<WikiPage>());
		// The adapter is only changed in runnables posted to this main-thread handler, whatever
		// thread calls add, show or clear.
		handler = new Handler(Looper.getMainLooper());
	}

	public boolean isCacheEnabled() {
		return cacheDir.isDirectory() && cacheDir.canWrite();
	}

	/**
	 * A page's identity is its language plus title: e.g. "en" and "Sydney" give "en:Sydney". The
	 * same title in another language is a different page.
	 */
	private static String key(WikiPage page) {
		return page.getLangCode() + ":" + page.getTitle();
	}

	private File cacheFile(WikiPage page) {
		// The file name is the key's hash code in hex, so saving the same page again overwrites
		// its earlier file.
		return new File(cacheDir, Integer.toHexString(key(page).hashCode()));
	}

	/**
	 * Any failure, from opening the file to writing the page, is logged and dropped; the caller is
	 * not told. The stream is closed in finally even when the write fails.
	 */
	public synchronized void save(WikiPage page) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile(page)));
			try {
				out.writeObject(page);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "can't cache the page " + page.getTitle(), e);
		}
	}

	private synchronized ArrayList<WikiPage> loadCachedPages() {
		ArrayList<WikiPage> pages = new ArrayList<WikiPage>();
		// listFiles returns null when the folder is missing or unreadable; the empty list is then
		// returned.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			// newest first
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Saving a page again rewrites its file and updates its time, so a re-read
					// page moves to the front.
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			for (File file : files) {
				// A file that can't be opened or read, or holds something other than a WikiPage,
				// is logged and skipped; the remaining files still load.
				try {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
					try {
						pages.add((WikiPage) in.readObject());
					} finally {
						in.close();
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "can't read the cached page " + file, e);
				}
			}
		}
		return pages;
	}

	public PageHistory getPageHistory() {
		return pageHistory;
	}

	/**
	 * A state saved with no page holds no history; the current one is then kept.
	 */
	public void setPageHistory(PageHistory pageHistory) {
		if (pageHistory != null) {
			this.pageHistory = pageHistory;
		}
	}

	/**
	 * Puts a loaded page at the top of the pages read, once.
	 */
	public synchronized void add(final WikiPage page) {
		// Any earlier entry with the same key is removed before inserting at index 0. The page is
		// then held once and moves to the top.
		remove(searchHistory, key(page));
		searchHistory.add(0, page);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The loop walks from the end so that removing an item does not shift the indexes
				// still to be checked.
				for (int i = adapter.getCount() - 1; i >= 0; i--) {
					if (key(adapter.getItem(i)).equals(key(page))) {
						adapter.removeItem(adapter.getItem(i));
					}
				}
				adapter.pushItem(page);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private static void remove(ArrayList<WikiPage> pages, String key) {
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (key(pages.get(i)).equals(key)) {
				pages.remove(i);
			}
		}
	}

	/**
	 * Returns a copy, so the loading thread can iterate it while add changes the original.
	 */
	public synchronized ArrayList<WikiPage> getSearchHistory() {
		return new ArrayList<WikiPage>(searchHistory);
	}

	/**
	 * Reads the cached pages off the main thread, then lists them after the pages of this run.
	 */
	public void startHistoryLoadingTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<WikiPage> recent = getSearchHistory();
				ArrayList<WikiPage> pages = loadCachedPages();
				// Pages of this run win over their cached copies: e.g. run [A] and cache [B, A]
				// give [A, B].
				for (WikiPage page : recent) {
					remove(pages, key(page));
				}
				pages.addAll(0, recent);
				show(pages);
			}
		}, "HistoryLoadingTask").start();
	}

	private void show(final ArrayList<WikiPage> pages) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.clear();
				// The pages arrive newest first, as built by startHistoryLoadingTask; the adapter
				// is refilled in the same order each time.
				for (int i = pages.size() - 1; i >= 0; i--) {
					adapter.pushItem(pages.get(i));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Empties the cache and the pages read.
	 */
	public synchronized void clear() {
		// Only the files are deleted; a failed delete is ignored and leaves that file in the
		// cache.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		searchHistory.clear();
		// Showing an empty list clears the adapter on the main thread.
		show(new ArrayList<WikiPage>());
	}

	public ListViewItemAdapter<?> getAdapter() {
		return adapter;
	}

	/**
	 * Opens the page again.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		controller.search((WikiPage) parent.getAdapter().getItem(position), 5, false);
	}
}
