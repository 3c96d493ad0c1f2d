/*
 * Stand-in for the Facebook SDK's login result: the new access token and the permissions this
 * login granted.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
	private final AccessToken mAccessToken;
	private final Set<String> mRecentlyGrantedPermissions;

	public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
		mAccessToken = accessToken;
		mRecentlyGrantedPermissions = recentlyGrantedPermissions;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public Set<String> getRecentlyGrantedPermissions() {
		return mRecentlyGrantedPermissions;
	}
}
