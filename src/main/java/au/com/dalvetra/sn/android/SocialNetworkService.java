/*
 * Bound service that queues messages for sharing and drains them on one worker thread at a time.
 * addMessage and onNetworkOnline both call startMessageHandlingTask, which spawns a worker only
 * when online, idle and the queue is non-empty. The worker peeks the head, shares it through
 * SocialNetwork, and removes it on success or after too many failures; the running flag, guarded
 * by the service lock, keeps at most one worker alive.
 */
package au.com.dalvetra.sn.android;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import au.com.dalvetra.sn.MessageToShare;
import au.com.dalvetra.sn.OnShareToSocialNetworkListener;
import au.com.dalvetra.sn.SocialNetwork;

/**
 * Sends the queued messages in turn on a worker thread, while the network is on. A message that
 * fails is tried again without its image, and dropped after MAX_ATTEMPTS.
 */
public class SocialNetworkService extends Service {
	private static final int MAX_ATTEMPTS = 3;

	private final IBinder binder = new SocialNetworkBinder();
	private final Queue<MessageToShare> queue = new ConcurrentLinkedQueue<MessageToShare>();
	private OnShareToSocialNetworkListener listener;
	/**
	 * Volatile because the worker reads it outside the lock.
	 */
	private volatile boolean online;
	private boolean running;

	public class SocialNetworkBinder extends Binder {
		public SocialNetworkService getService() {
			return SocialNetworkService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Starts from the connectivity at creation; later changes come only through
		// onNetworkOnline and onNetworkOffline.
		online = network != null && network.isConnected();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public OnShareToSocialNetworkListener getOnShareToSocialNetworkListener() {
		return listener;
	}

	public void setOnShareToSocialNetworkListener(OnShareToSocialNetworkListener listener) {
		this.listener = listener;
	}

	public void addMessage(MessageToShare message) {
		queue.add(message);
		startMessageHandlingTask();
	}

	public int getQueueSize() {
		return queue.size();
	}

	public synchronized void startMessageHandlingTask() {
		if (online && !running && !queue.isEmpty()) {
			running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					handleMessages();
				}
			}, "MessageSharingTask").start();
		}
	}

	private void handleMessages() {
		MessageToShare message;
		// The loop ends only when nextMessage returns null, which clears running under the lock in
		// the same step.
		while ((message = nextMessage()) != null) {
			try {
				SocialNetwork.getInstance().getSocialNetwork(message.getSocialNetworkToShare()).share(message);
				// Removed only after a successful share, so a failing message stays at the head
				// and is peeked again next round.
				queue.remove(message);
				listener.onShareToSocialNetworkSuccessfully(message.getTitle());
			} catch (Exception e) {
				// a message that failed for want of a network waits for it
				if (!online)
					continue;
				// From 0 attempts, failures one and two retry without the image, and the third
				// reaches MAX_ATTEMPTS and drops the message.
				message.setAttempts(message.getAttempts() + 1);
				message.removeImageUrl();
				if (message.getAttempts() >= MAX_ATTEMPTS) {
					queue.remove(message);
					listener.onShareToSocialNetworkError();
				}
			}
		}
	}

	/**
	 * The next message, or null when offline or done, which ends the task.
	 */
	private synchronized MessageToShare nextMessage() {
		MessageToShare message = online ? queue.peek() : null;
		// Cleared in the same locked step that finds no work, so a startMessageHandlingTask call
		// right after can start a new worker without racing this one.
		running = message != null;
		return message;
	}

	public synchronized void onNetworkOnline() {
		online = true;
		startMessageHandlingTask();
	}

	public synchronized void onNetworkOffline() {
		online = false;
	}
}
