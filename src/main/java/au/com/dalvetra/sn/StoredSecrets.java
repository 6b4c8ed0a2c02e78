/*
 * Abstract store that fills a secret from lasting storage and writes it back.
 */
package au.com.dalvetra.sn;

/**
 * Where the secrets are kept between runs.
 */
public abstract class StoredSecrets {
	public abstract void load(Secret secret);

	public abstract void save(Secret secret);
}
