/*
 * Stand-in for the Facebook SDK's LoginManager: a login opens the Facebook screen
 * (com.facebook.FacebookActivity) for a result on the Login request code; that screen signs in
 * the local Facebook account and grants the permissions asked for. When the host activity hands
 * the result to the registered CallbackManager, the new token becomes the current one and the
 * callback hears of success, cancel or error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(
				CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), callback,
				new CallbackManagerImpl.ResultReader<LoginResult>() {
					@Override
					public LoginResult read(Intent data) {
						List<String> permissions = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
						AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
								data.getStringExtra(FacebookActivity.EXTRA_USER_ID), permissions);
						AccessToken.setCurrentAccessToken(token);
						return new LoginResult(token, new HashSet<String>(
								data.getStringArrayListExtra(FacebookActivity.EXTRA_GRANTED)));
					}
				});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
		intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
	}
}
