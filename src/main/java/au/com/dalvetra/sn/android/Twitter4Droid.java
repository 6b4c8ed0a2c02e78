/*
 * Binds the Twitter client to Android: the app's key, secret and account come from string
 * resources, SecretSafe is handed to the base as its secret store, the user profile is restored
 * from and saved to the shared SocialNetworks preferences, and LoginActivity opens the
 * authorization page.
 */
package au.com.dalvetra.sn.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import au.com.dalvetra.sn.R;
import au.com.dalvetra.sn.twitter.SNTwitter;

/**
 * Twitter on Android: the app's key from resources, the token and profile in preferences, the
 * authorization page in LoginActivity.
 */
public class Twitter4Droid extends SNTwitter {
	private Context context;
	private SharedPreferences prefs;

	public Twitter4Droid(Context context) {
		super(new SecretSafe(context), context.getString(R.string.oauth_key_twitter), context
				.getString(R.string.oauth_secret_twitter), context.getString(R.string.app_socialnetwork_id));
		this.context = context.getApplicationContext();
		// The same preferences file that SecretOnDroid uses, so profile and secrets live side by
		// side.
		prefs = context.getSharedPreferences(SecretOnDroid.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The profile is restored only when a name was saved; missing fields then default to empty
		// strings.
		if (prefs.contains("twitter.name"))
			userInfo = new UserInfo(prefs.getString("twitter.alias", ""), prefs.getString("twitter.name", ""),
					prefs.getString("twitter.image", ""));
	}

	@Override
	protected void openAuthorizationPage(String url) {
		context.startActivity(new Intent(context, LoginActivity.class).putExtra(LoginActivity.EXTRA_URL, url)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void storeUserInfo() {
		SharedPreferences.Editor editor = prefs.edit();
		// A null profile erases the three stored fields.
		if (userInfo == null)
			editor.remove("twitter.alias").remove("twitter.name").remove("twitter.image");
		else
			editor.putString("twitter.alias", getUserAlias()).putString("twitter.name", getUserName())
					.putString("twitter.image", userInfo.getBase64EncodedImage());
		editor.commit();
	}
}
