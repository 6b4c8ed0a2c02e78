package au.com.dalvetra.sn.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import au.com.dalvetra.sn.MessageToShare;
import au.com.dalvetra.sn.OnShareToSocialNetworkListener;
import au.com.dalvetra.sn.R;
import au.com.dalvetra.sn.SocialNetwork;
import au.com.dalvetra.wt.web.Wiki2Tweet;
import stubs.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	private TwitterStandIn standIn;
	private Context context;
	private Twitter4Droid twitter;
	private SocialNetworkService service;
	/**
	 * Gets one entry per listener call: the shared title on success, or "error". A null from a
	 * timed poll means nothing was reported in time.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		standIn = new TwitterStandIn();
		standIn.point();
		context = RuntimeEnvironment.getApplication();
		twitter = new Twitter4Droid(context);
		twitter.setCallback(new Callback("wikietalkie", "oauth", twitter.getTypeString()));
		SocialNetwork.getInstance().setTwitter(twitter);
		service = Robolectric.buildService(SocialNetworkService.class).create().get();
		service.setOnShareToSocialNetworkListener(new OnShareToSocialNetworkListener() {
			public void onShareToSocialNetworkSuccessfully(String title) {
				results.add(title);
			}

			public void onShareToSocialNetworkError() {
				results.add("error");
			}
		});
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	/** Logs in through LoginActivity; the stand-in's page hands back to the callback at once, or denied. */
	private void logIn(boolean denied) throws Exception {
		// Asking for network 1 starts LoginActivity, and the activity is built from the intent
		// taken off the application's list of started activities.
		SocialNetwork.getInstance().getSocialNetworkAuthenticated(1);
		Activity activity = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		WebView page = activity.findViewById(R.id.wv_twitter_authorization);
		HttpURLConnection authorization = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header, the callback URL the authorization
		// page answers with, can be handed to the WebView client.
		authorization.setInstanceFollowRedirects(false);
		String callback = denied ? twitter.getCallback() + "?denied=1" : authorization.getHeaderField("Location");
		// The client must claim the callback URL itself. A false here would let the WebView load
		// it instead.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		// Runs the main looper up to 500 times at 10 ms apart, about 5 s, so that posted work can
		// complete until the activity finishes. Reaching the limit is not a failure in itself; the
		// test's later assertions catch it.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private MessageToShare message(String title, String text, String imageUrl) {
		MessageToShare message = new MessageToShare(title, new Wiki2Tweet("en", "Wikipedia", title, text));
		message.setImageUrl(imageUrl);
		message.setSocialNetworkToShare(1);
		return message;
	}

	@Test
	public void deniedLoginKeepsNoSecret() throws Exception {
		logIn(true);
		assertEquals(context.getString(R.string.authorization_attempt_failed), ShadowToast.getTextOfLatestToast());
		// A fresh Twitter4Droid reads whatever the denied login left behind, and it must not count
		// as authenticated.
		assertFalse(new Twitter4Droid(context).isAuthenticated());
	}

	@Test
	public void aMessageGoesWithoutAnImageThatCantBeHad() throws Exception {
		logIn(false);
		service.addMessage(message("Albert Einstein", "Albert Einstein was a physicist.", standIn.url() + "missing.png"));
		assertEquals("Albert Einstein", results.poll(10, TimeUnit.SECONDS));
		// The image URL leads nowhere, yet the status is still posted with the "#Wikipedia: "
		// prefix and the text. Only its start is checked because more text follows the trailing
		// space.
		assertTrue(standIn.statuses.get(0).startsWith("#Wikipedia: Albert Einstein was a physicist. "));
	}

	@Test
	public void messagesQueuedOfflineAreSentWhenTheNetworkIsBack() throws Exception {
		logIn(false);
		service.onNetworkOffline();
		service.addMessage(message("Moon", "The Moon is Earth's only natural satellite.", standIn.url() + "img/moon.png"));
		service.addMessage(message("Sun", "The Sun is the star at the centre of the Solar System.", null));
		// While offline nothing is sent: a 300 ms poll stays empty and both messages wait in the
		// service's queue.
		assertNull(results.poll(300, TimeUnit.MILLISECONDS));
		assertEquals(2, service.getQueueSize());

		service.onNetworkOnline();
		// Coming back online sends the queue in the order it was filled, Moon with its image
		// before Sun without one, and leaves it empty.
		assertEquals("Moon", results.poll(10, TimeUnit.SECONDS));
		assertEquals("Sun", results.poll(10, TimeUnit.SECONDS));
		assertEquals(0, service.getQueueSize());
		assertTrue(standIn.statuses.get(0).startsWith("#Wikipedia: The Moon is Earth's only natural satellite. "));
		assertTrue(standIn.statuses.get(1).startsWith("#Wikipedia: The Sun"));
	}
}
