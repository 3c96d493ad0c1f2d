/*
 * Stand-in for the Facebook SDK's entry class: it keeps the application context that the local
 * Facebook stand-in (account store, graph answers, login and dialog screen) works with. It is set
 * up at start by com.facebook.internal.FacebookInitProvider, as the real SDK initialises itself.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static volatile Context sApplicationContext;

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
		sApplicationContext = context.getApplicationContext();
	}

	public static boolean isInitialized() {
		return sApplicationContext != null;
	}

	public static String getSdkVersion() {
		return "4.x-local";
	}

	public static Context getApplicationContext() {
		return sApplicationContext;
	}
}
