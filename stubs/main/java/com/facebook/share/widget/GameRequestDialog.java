/*
 * Stand-in for the Facebook SDK's game request dialog: show opens the Facebook screen
 * (com.facebook.FacebookActivity) for a result on the GameRequest request code, where the user
 * picks the friends to send the request to; when the host activity hands the result to the
 * registered CallbackManager, the callback hears of the request sent, a cancel or an error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
	/** The request sent: its id and its recipients ("to"). */
	public static final class Result {
		private final String requestId;
		private final List<String> to;

		public Result(String requestId, List<String> to) {
			this.requestId = requestId;
			this.to = to;
		}
	}

	private final Activity mActivity;

	public GameRequestDialog(Activity activity) {
		mActivity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(
				CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode(), callback,
				new CallbackManagerImpl.ResultReader<Result>() {
					@Override
					public Result read(Intent data) {
						return new Result(data.getStringExtra(FacebookActivity.EXTRA_REQUEST_ID),
								data.getStringArrayListExtra(FacebookActivity.EXTRA_TO));
					}
				});
	}

	public void show(GameRequestContent content) {
		Intent intent = new Intent(mActivity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_GAME_REQUEST);
		intent.putExtra(FacebookActivity.EXTRA_TITLE, content.getTitle());
		intent.putExtra(FacebookActivity.EXTRA_MESSAGE, content.getMessage());
		intent.putExtra(FacebookActivity.EXTRA_FILTERS, content.getFilters() == null ? null : content.getFilters().name());
		mActivity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode());
	}
}
