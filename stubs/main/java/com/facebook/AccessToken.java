/*
 * Stand-in for the Facebook SDK's access token: the signed-in user of the local Facebook account
 * and the permissions granted to the app. The current token is kept in the local store
 * (com.facebook.internal.LocalAccount), so it outlives the process as the real cached token does.
 */
package com.facebook;

import com.facebook.internal.LocalAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
	private final String mToken;
	private final String mUserId;
	private final Set<String> mPermissions;

	public AccessToken(String token, String userId, Collection<String> permissions) {
		mToken = token;
		mUserId = userId;
		mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	public static AccessToken getCurrentAccessToken() {
		JSONObject json = LocalAccount.loadToken(FacebookSdk.getApplicationContext());
		if (json == null) {
			return null;
		}
		Set<String> permissions = new HashSet<String>();
		JSONArray array = json.optJSONArray("permissions");
		for (int i = 0; array != null && i < array.length(); i++) {
			permissions.add(array.optString(i));
		}
		return new AccessToken(json.optString("token"), json.optString("user_id"), permissions);
	}

	public static void setCurrentAccessToken(AccessToken token) {
		JSONObject json = null;
		if (token != null) {
			try {
				json = new JSONObject();
				json.put("token", token.mToken);
				json.put("user_id", token.mUserId);
				json.put("permissions", new JSONArray(token.mPermissions));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		LocalAccount.saveToken(FacebookSdk.getApplicationContext(), json);
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}

	public Set<String> getPermissions() {
		return mPermissions;
	}
}
