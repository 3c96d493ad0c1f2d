/*
 * Stand-in for Facebook's servers: the Facebook account of this device, kept as JSON in the
 * application's settings (SharedPreferences "com.facebook.sdk.local"), together with the access
 * token of the signed-in user and the logged app events. A test (or whoever sets the device up)
 * writes the account under "account":
 *   {"id":"100","name":"Me","picture":"http://127.0.0.1/me.png",
 *    "friends":[{"id":"200","name":"Friend","picture":"...","installed":true}, ...],
 *    "apprequests":[{"id":"900","from":{"id":"200","name":"Friend"},"message":"..."}, ...]}
 * Graph requests answer from it, and posts, photos, sent requests and deletions are written back
 * to it ("feed", "photos", "sent_requests"). The token, under "access_token", is
 * {"token":"...","user_id":"100","permissions":["public_profile", ...]}.
 */
package com.facebook.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalAccount {
	public static final String PREFERENCES = "com.facebook.sdk.local";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_APP_EVENTS = "app_events";

	private LocalAccount() {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static JSONObject read(Context context, String key) {
		if (context == null) {
			return null;
		}
		String text = preferences(context).getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The account of this device, or null when none is set up. */
	public static synchronized JSONObject load(Context context) {
		return read(context, KEY_ACCOUNT);
	}

	public static synchronized void save(Context context, JSONObject account) {
		preferences(context).edit().putString(KEY_ACCOUNT, account.toString()).commit();
	}

	public static synchronized JSONObject loadToken(Context context) {
		return read(context, KEY_ACCESS_TOKEN);
	}

	public static synchronized void saveToken(Context context, JSONObject token) {
		SharedPreferences.Editor editor = preferences(context).edit();
		if (token == null) {
			editor.remove(KEY_ACCESS_TOKEN);
		} else {
			editor.putString(KEY_ACCESS_TOKEN, token.toString());
		}
		editor.commit();
	}

	public static synchronized void logEvent(Context context, JSONObject event) {
		JSONArray events;
		try {
			events = new JSONArray(preferences(context).getString(KEY_APP_EVENTS, "[]"));
		} catch (JSONException e) {
			events = new JSONArray();
		}
		events.put(event);
		preferences(context).edit().putString(KEY_APP_EVENTS, events.toString()).commit();
	}

	/** The list named key of the account, created empty when missing. */
	public static JSONArray list(JSONObject account, String key) {
		JSONArray array = account.optJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			try {
				account.put(key, array);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return array;
	}

	/** The friend of the account with this id, or null. */
	public static JSONObject friend(JSONObject account, String id) {
		JSONArray friends = list(account, "friends");
		for (int i = 0; i < friends.length(); i++) {
			JSONObject friend = friends.optJSONObject(i);
			if (friend != null && id.equals(friend.optString("id"))) {
				return friend;
			}
		}
		return null;
	}

	/** A new object id, unique within the account: "<account id>_<n>". */
	public static String newId(JSONObject account) {
		long next = account.optLong("next_object", 1);
		try {
			account.put("next_object", next + 1);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return account.optString("id") + "_" + next;
	}
}
