/*
 * Stand-in for the Google Mobile Ads request: a banner request with nothing to configure.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
