/*
 * Stand-in for the Facebook SDK's CallbackManager implementation: a table of request code to the
 * handler that LoginManager or a dialog registered, and the request codes of the login and dialog
 * screens.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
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

	public void registerCallback(int requestCode, Callback callback) {
		mCallbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = mCallbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}
}
