/*
 * Android-backed secret store that passes each load and save unchanged to a single SecretOnDroid
 * built from the given Context.
 */
package au.com.dalvetra.sn.android;

import android.content.Context;

import au.com.dalvetra.sn.Secret;
import au.com.dalvetra.sn.StoredSecrets;

public class SecretSafe extends StoredSecrets {
	/**
	 * Created once in the constructor and used by both load and save.
	 */
	private SecretOnDroid storedSecret;

	public SecretSafe(Context context) {
		storedSecret = new SecretOnDroid(context);
	}

	@Override
	public void load(Secret secret) {
		storedSecret.load(secret);	
	}

	@Override
	public void save(Secret secret) {
		storedSecret.save(secret);
	}

}
