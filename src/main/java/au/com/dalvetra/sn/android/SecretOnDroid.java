/*
 * Persists a secret's token and secret as two private-preference strings, keyed by the secret's
 * buildKey plus a suffix.
 */
package au.com.dalvetra.sn.android;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.dalvetra.sn.Secret;

/**
 * Keeps secrets in the app's preferences under their keys; a null value removes one.
 */
public class SecretOnDroid {
	static final String PREFERENCES_NAME = "SocialNetworks";

	private SharedPreferences prefs;

	public SecretOnDroid(Context context) {
		prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void load(Secret secret) {
		// Absent entries come back as null, leaving the secret blank.
		secret.setToken(prefs.getString(secret.buildKey() + ".token", null));
		secret.setSecret(prefs.getString(secret.buildKey() + ".secret", null));
	}

	public void save(Secret secret) {
		prefs.edit().putString(secret.buildKey() + ".token", secret.getToken())
				.putString(secret.buildKey() + ".secret", secret.getSecret()).commit();
	}
}
