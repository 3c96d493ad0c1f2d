/*
 * Stand-in for the Facebook SDK's CallbackManager implementation: a table of request code to the
 * handler that LoginManager or a dialog registered, and the request codes of the login and dialog
 * screens.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
	/** Takes the success value out of the screen's answer. */
	public interface ResultReader<T> {
		T read(Intent data);
	}

	public enum RequestCodeOffset {
		Login,
		Share,
		GameRequest,
		AppInvite;

		public int toRequestCode() {
			return 0xface + ordinal();
		}
	}

	private final Map<Integer, Callback> mCallbacks = new HashMap<Integer, Callback>();

	/**
	 * Registers the callback of one screen: an error in its answer goes to onError, any answer but
	 * RESULT_OK to onCancel, and RESULT_OK to onSuccess with what the reader takes out of it.
	 */
	public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, ResultReader<T> reader) {
		mCallbacks.put(requestCode, new Callback<T>(callback, reader));
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback<?> callback = mCallbacks.get(requestCode);
		if (callback == null) {
			return false;
		}
		callback.deliver(resultCode, data);
		return true;
	}

	private static final class Callback<T> {
		private final FacebookCallback<T> mCallback;
		private final ResultReader<T> mReader;

		Callback(FacebookCallback<T> callback, ResultReader<T> reader) {
			mCallback = callback;
			mReader = reader;
		}

		void deliver(int resultCode, Intent data) {
			String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
			if (error != null) {
				mCallback.onError(new FacebookException(error));
			} else if (resultCode != Activity.RESULT_OK || data == null) {
				mCallback.onCancel();
			} else {
				mCallback.onSuccess(mReader.read(data));
			}
		}
	}
}
