/*
 * Drives tweeting, sign-in and logout, and the donation screen in the launched app. start() starts
 * a TwitterStandIn and points the app at it before launch, and stop() shuts it down before the
 * app, which lets tests check the follows and statuses it records. tweet() taps the article
 * popup's tweet entry and returns the toast it ends with, while signIn() completes the sign-in
 * page the app opened and returns the app's authorized dialog. These two are used in order: a
 * tweet while signed out starts the sign-in, which signIn then finishes.
 */
package au.com.dalvetra.wt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import au.com.dalvetra.sn.android.LoginActivity;
import au.com.dalvetra.sn.android.SocialNetworkService;
import au.com.dalvetra.sn.android.Twitter4Droid;
import au.com.dalvetra.wt.ui.UI;

import com.android.vending.billing.BillingService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.TwitterStandIn;

/**
 * Jobs 14 (tweet, sign-in, logout) and 15 (donate) in the app as it starts, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	private TwitterStandIn twitter;
	private Application app;
	private UI ui;

	@Before
	public void start() throws Exception {
		twitter = new TwitterStandIn();
		twitter.point();
		AppStart.launch();
		app = RuntimeEnvironment.getApplication();
		ui = WikieTalkieApp.getApp().getUi();
	}

	@After
	public void stop() throws Exception {
		twitter.stop();
		AppStart.stop();
	}

	@Test
	public void tweetSignsInPostsTellsAndLogsOut() throws Exception {
		// the host's part: the app's bindService connects to this service
		SocialNetworkService service = Robolectric.buildService(SocialNetworkService.class).create().get();
		// Unless this binder is registered with the application shadow, the app's bindService has
		// no service to connect to.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocialNetworkService.class),
				service.onBind(null));
		AppStart.search("Francis Bacon", "<title>Francis Bacon");

		// not signed in: the tweet opens the sign-in
		tweet();
		AlertDialog authorized = signIn();
		assertEquals("TWITTER", shadowOf(authorized).getTitle());
		assertEquals(au.com.dalvetra.sn.R.drawable.ic_action_twitter_light, shadowOf(authorized).getIconId());
		// Confirming the dialog makes the app follow its own account, shows the profile with an
		// avatar drawable, and stores the login so that a new Twitter4Droid finds it.
		authorized.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.waitFor(() -> !twitter.follows.isEmpty());
		assertEquals(Arrays.asList("WikieTalkie"), twitter.follows);
		TextView profile = (TextView) ui.getDrawers().getLeftDrawer().findViewById(R.id.profile_view);
		assertEquals("Reader (@reader)", profile.getText().toString());
		assertTrue(profile.getCompoundDrawables()[0] != null);
		assertTrue(new Twitter4Droid(app).isAuthenticated()); // as the next start finds it

		// The posted status is cut to exactly 140 characters: the article's opening, an ellipsis,
		// the short link from the server and the via tag at the end.
		assertEquals("Article \"Francis Bacon\" has been shared. ", tweet());
		String tail = "\u2026 " + twitter.url() + "s/1 via @WikieTalkie";
		assertEquals(140, twitter.statuses.get(0).length());
		assertTrue(twitter.statuses.get(0).startsWith("#Wikipedia: Francis Bacon (1561–1626) was an English philosopher"));
		assertTrue(twitter.statuses.get(0).endsWith(tail));

		// the network can't be reached: each attempt fails
		twitter.stop();
		assertEquals(" Sharing failed. ", tweet());

		// log out from the drawer, and signing in again fails without the network
		profile.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, profile.getVisibility());
		assertEquals(View.VISIBLE, ui.getDrawers().getLeftDrawer().findViewById(R.id.login_view).getVisibility());
		Twitter4Droid stored = new Twitter4Droid(app);
		assertFalse(stored.isAuthenticated() || stored.hasCachedInfo());
		assertEquals(" " + app.getString(R.string.authorization_attempt_failed) + " ", tweet());
		assertEquals(1, twitter.statuses.size());
	}

	@Test
	public void signingInFromTheDrawerShowsTheProfile() throws Exception {
		ui.getDrawers().getLeftDrawer().findViewById(R.id.login_view).performClick();
		// Closing the authorized dialog with its negative button still leaves the profile shown,
		// so sign-in has finished before that dialog appears.
		signIn().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(View.VISIBLE, ui.getDrawers().getLeftDrawer().findViewById(R.id.profile_view).getVisibility());
	}

	@Test
	public void donationThroughThePurchaseControllerStaysUnpaid() throws Exception {
		ui.getDrawers().getLeftDrawer().findViewById(R.id.btn_drawer_donate).performClick();
		// The donation activity is built from the intent the drawer button started; its buttons
		// sit in the first child of the content view. Button 1 gives the not-made toast and leaves
		// the activity open, and once BillingService marks that product paid, button 3 finishes
		// it.
		Activity donation = Robolectric.buildActivity(DonationActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		ViewGroup buttons = (ViewGroup) donation.findViewById(android.R.id.content);
		buttons = (ViewGroup) buttons.getChildAt(0);
		buttons.getChildAt(1).performClick();
		assertEquals(app.getString(R.string.donation_not_made), ShadowToast.getTextOfLatestToast());
		assertFalse(donation.isFinishing());

		// a donation the store has been paid for closes the offer
		BillingService.setPaid(app.getPackageName(), "donate_3_dollars");
		buttons.getChildAt(3).performClick();
		assertTrue(donation.isFinishing());
	}

	/**
	 * Taps Tweet in the article's menu; returns the toast it ends with, if any.
	 */
	private String tweet() throws Exception {
		// The toast count is taken before the tap so that a toast left from an earlier step isn't
		// mistaken for this one; the wait ends on a new toast or on a started activity, and in the
		// latter case null is returned.
		int toasts = ShadowToast.shownToastCount();
		ui.getMainView().findViewById(R.id.btn_article_menu).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_tweet).performClick();
		AppStart.waitFor(() -> ShadowToast.shownToastCount() > toasts || shadowOf(app).peekNextStartedActivity() != null);
		return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
	}

	/**
	 * Goes through the sign-in page that the app opened; returns the app's "authorized" dialog.
	 */
	private AlertDialog signIn() throws Exception {
		AppStart.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		WebView page = login.findViewById(au.com.dalvetra.sn.R.id.wv_twitter_authorization);
		// The URL the page loaded is requested with redirects off, so its Location header can be
		// handed to the web view client as if the page had navigated there; the client then
		// completes the authorization and the app shows its dialog.
		HttpURLConnection authorization = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		authorization.setInstanceFollowRedirects(false);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorization.getHeaderField("Location"));
		AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
