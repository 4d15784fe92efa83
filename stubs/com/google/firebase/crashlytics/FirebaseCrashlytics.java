/*
 * Stand-in for Firebase Crashlytics, which needs a Firebase project's configuration and servers:
 * its breadcrumbs go to Android's log under the tag Crashlytics.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void log(String message) {
		Log.d("Crashlytics", message);
	}
}
