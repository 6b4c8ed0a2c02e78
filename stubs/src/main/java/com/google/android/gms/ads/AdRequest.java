package com.google.android.gms.ads;

/**
 * Inert stand-in for the ad SDK's ad request (the ad service can't be had here).
 */
public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
