/*
 * Common base for the app's AsyncTasks, holding the controller, page and settings that subclasses
 * fill in, plus a process-wide working flag guarded by a static lock. setWorking(true) takes the
 * lock before raising the flag, and setWorking(false) clears the flag and then releases the lock,
 * so the two calls must come in that order from the same thread.
 */
package au.com.dalvetra.wt.web;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.WikieTalkieSettings;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class WikiTask<Params, Progress, Results> extends AsyncTask<Params, Progress, Results> {
    private static final String LOG_TAG = "WikiTask";
    public static volatile boolean working = false;
    private static Lock lock = new ReentrantLock();

    protected Controller controller;
    protected WikiPage page = null;
    protected WikieTalkieSettings settings;

    @SuppressLint("NewApi")
    public boolean execute2(WikiTask task, Params... params) {
        boolean result = true;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                execute(params);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "couldn't start the asynctask.");

            result = false;
        }

        return result;
    }

    public static synchronized boolean isWorking() {
        return working;
    }

    public static void setWorking(boolean working) {
        // Waited for outside any monitor, so a second caller waits here while the holder can still
        // release it.
        if (working) {
            lock.lock();
        }

        WikiTask.working = working;

        if (!working) {
            lock.unlock();
        }
    }
}
