/*
 * Runs one daemon thread for the whole process. Every half second it polls the volatile job field
 * that other code sets. For a check it makes a timed request to the wiki's mobile main page,
 * stores the answer and clears the job. The volatile fields are the only link between callers and
 * the loop, so a caller cancels a running check by changing job before the request ends.
 */
package au.com.dalvetra.wt;

import android.util.Log;

import au.com.dalvetra.wiki.wiki.WikiApi;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Watchdog thread of the network state. Job 0 asks it to check that the wiki can be reached; on
 * success it sets hasInternet and sends message 888. Job -1 means nothing is pending.
 */
public class NetworkMonitor extends Thread {
	private static final String LOG_TAG = "NetworkMonitor";
	/**
	 * Milliseconds between polls, so a new job waits at most this long before it starts.
	 */
	private static final int CHECK_INTERVAL = 500;

	private static NetworkMonitor instance;

	private volatile Controller controller;
	private volatile boolean networkConnected;
	private volatile boolean hasInternet;
	private volatile int job = -1;

	public static synchronized NetworkMonitor getInstance() {
		if (instance == null) {
			instance = new NetworkMonitor();
		}
		return instance;
	}

	private NetworkMonitor() {
		super(LOG_TAG);
		// As a daemon, the thread does not keep the process alive.
		setDaemon(true);
	}

	/**
	 * The one thread is started once; later calls do nothing.
	 */
	@Override
	public synchronized void start() {
		if (getState() == State.NEW) {
			super.start();
		}
	}

	@Override
	public void run() {
		while (true) {
			if (job == 0) {
				boolean reached = reachesWiki();
				// a connection lost meanwhile has cancelled the job
				if (job == 0) {
					hasInternet = reached;
					job = -1;
					if (reached) {
						// Only success notifies; a failure sets hasInternet to false without a
						// message. The controller must have been set before a job is posted.
						controller.sendMessage(888, null);
					}
				}
			}
			try {
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt ends the thread for good: start will not run it again, since its
				// state is no longer NEW.
				return;
			}
		}
	}

	private boolean reachesWiki() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(WikiApi.getInstance().getApiConfig()
					.buildMobileMainPageUrl()).openConnection();
			// Each timeout is 10 s, so one check can take about 20 s, and no other job is polled
			// meanwhile.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				// Any HTTP status counts as reached, even an error status. getResponseCode returns
				// -1 for a reply that is not valid HTTP, and a failure to connect or read throws,
				// so both give false.
				return connection.getResponseCode() > 0;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "the wiki can't be reached: " + e);
			return false;
		}
	}

	public Controller getController() {
		return controller;
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	public boolean hasInternet() {
		return hasInternet;
	}

	public void setHasInternet(boolean hasInternet) {
		this.hasInternet = hasInternet;
	}

	public boolean isNetworkConnected() {
		return networkConnected;
	}

	public void setNetworkConnected(boolean networkConnected) {
		this.networkConnected = networkConnected;
	}

	public int getJob() {
		return job;
	}

	public void setJob(int job) {
		this.job = job;
	}
}
