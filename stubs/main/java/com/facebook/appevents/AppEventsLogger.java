/*
 * Stand-in for the Facebook SDK's app events logger: activateApp records an "activate app" event
 * (app id and time) in the local Facebook store instead of sending it.
 */
package com.facebook.appevents;

import android.app.Application;

import com.facebook.internal.LocalAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEventsLogger {
	public static void activateApp(Application application, String applicationId) {
		try {
			JSONObject event = new JSONObject();
			event.put("event", "fb_mobile_activate_app");
			event.put("app_id", applicationId);
			event.put("time", System.currentTimeMillis());
			LocalAccount.logEvent(application, event);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
