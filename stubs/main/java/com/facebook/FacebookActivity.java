/*
 * Stand-in for the Facebook SDK's FacebookActivity, the screen that logins and dialogs open for a
 * result: it works on the local Facebook account (com.facebook.internal.LocalAccount). A login
 * signs in the account's user and grants the permissions asked for; a share posts the photo,
 * link or feed story to the account; a game request sends the request to the friends picked.
 * "OK" does it and answers RESULT_OK with what was made, "Cancel" (or back) answers
 * RESULT_CANCELED; what cannot be done (no account, not signed in, no such friend, nobody picked)
 * answers with an error (EXTRA_ERROR).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.internal.LocalAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FacebookActivity extends Activity {
	public static final String EXTRA_ACTION = "com.facebook.action";
	public static final String ACTION_LOGIN = "login";
	public static final String ACTION_SHARE = "share";
	public static final String ACTION_GAME_REQUEST = "game_request";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_BITMAPS = "bitmaps";
	public static final String EXTRA_CAPTIONS = "captions";
	public static final String EXTRA_LINK = "link";
	public static final String EXTRA_QUOTE = "quote";
	public static final String EXTRA_LINK_CAPTION = "link_caption";
	public static final String EXTRA_LINK_DESCRIPTION = "link_description";
	public static final String EXTRA_TO_ID = "to_id";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_FILTERS = "filters";
	// Result extras.
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_GRANTED = "granted";
	public static final String EXTRA_POST_ID = "post_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_TO = "to";

	private JSONObject mAccount;
	private final List<CheckBox> mFriendBoxes = new ArrayList<CheckBox>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		Intent intent = getIntent();
		String action = intent.getStringExtra(EXTRA_ACTION);
		mAccount = LocalAccount.load(this);
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (mAccount == null) {
			fail("No Facebook account is set up on this device.");
			return;
		}
		String name = mAccount.optString("name");
		// Sharing and game requests need the account's user logged in here; the SDK's share dialog
		// can be used without the app having logged in first.
		if (!ACTION_LOGIN.equals(action) && (token == null || !token.getUserId().equals(mAccount.optString("id")))) {
			fail("Log in to Facebook first.");
			return;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		layout.addView(text);
		if (ACTION_LOGIN.equals(action)) {
			text.setText("Continue as " + name + "?\nThe app asks for: "
					+ TextUtils.join(", ", intent.getStringArrayListExtra(EXTRA_PERMISSIONS)));
		} else if (ACTION_SHARE.equals(action)) {
			String toId = intent.getStringExtra(EXTRA_TO_ID);
			if (!TextUtils.isEmpty(toId) && !toId.equals(mAccount.optString("id"))
					&& LocalAccount.friend(mAccount, toId) == null) {
				fail("Cannot post to " + toId + ": not a friend of " + name + ".");
				return;
			}
			text.setText("Post as " + name + "?");
		} else if (ACTION_GAME_REQUEST.equals(action)) {
			text.setText(intent.getStringExtra(EXTRA_TITLE) + "\n" + intent.getStringExtra(EXTRA_MESSAGE));
			boolean nonUsersOnly = "APP_NON_USERS".equals(intent.getStringExtra(EXTRA_FILTERS));
			JSONArray friends = LocalAccount.list(mAccount, "friends");
			for (int i = 0; i < friends.length(); i++) {
				JSONObject friend = friends.optJSONObject(i);
				if (friend == null || (nonUsersOnly && friend.optBoolean("installed"))) {
					continue;
				}
				CheckBox box = new CheckBox(this);
				box.setText(friend.optString("name"));
				box.setTag(friend.optString("id"));
				mFriendBoxes.add(box);
				layout.addView(box);
			}
		} else {
			fail("Unknown action: " + action);
			return;
		}

		Button ok = new Button(this);
		ok.setText("OK");
		ok.setTag("ok");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					confirm(action);
				} catch (JSONException e) {
					fail(e.getMessage());
				}
			}
		});
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setTag("cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(ok);
		layout.addView(cancel);
		setContentView(layout);
	}

	private void fail(String message) {
		setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, message));
		finish();
	}

	private void confirm(String action) throws JSONException {
		Intent intent = getIntent();
		Intent result = new Intent();
		if (ACTION_LOGIN.equals(action)) {
			ArrayList<String> granted = intent.getStringArrayListExtra(EXTRA_PERMISSIONS);
			Set<String> permissions = new LinkedHashSet<String>();
			AccessToken current = AccessToken.getCurrentAccessToken();
			if (current != null && current.getUserId().equals(mAccount.optString("id"))) {
				permissions.addAll(current.getPermissions());
			}
			// Every permission asked for is granted, with no way to decline one; on the real login
			// screen the user can decline some, which the SDK reports as denied.
			permissions.addAll(granted);
			// A random local string, not a token issued by Facebook, so Graph API calls made with
			// it would not be accepted.
			result.putExtra(EXTRA_TOKEN, "local-" + UUID.randomUUID());
			result.putExtra(EXTRA_USER_ID, mAccount.optString("id"));
			result.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
			result.putStringArrayListExtra(EXTRA_GRANTED, granted);
		} else if (ACTION_SHARE.equals(action)) {
			result.putExtra(EXTRA_POST_ID, share(intent));
		} else {
			ArrayList<String> to = new ArrayList<String>();
			for (CheckBox box : mFriendBoxes) {
				if (box.isChecked()) {
					to.add((String) box.getTag());
				}
			}
			if (to.isEmpty()) {
				fail("No friend was picked.");
				return;
			}
			JSONObject request = new JSONObject();
			// The request id is made locally by LocalAccount.newId, where the SDK returns an id
			// assigned by Facebook.
			request.put("id", LocalAccount.newId(mAccount));
			request.put("to", new JSONArray(to));
			request.put("title", intent.getStringExtra(EXTRA_TITLE));
			request.put("message", intent.getStringExtra(EXTRA_MESSAGE));
			LocalAccount.list(mAccount, "sent_requests").put(request);
			result.putExtra(EXTRA_REQUEST_ID, request.getString("id"));
			result.putStringArrayListExtra(EXTRA_TO, to);
		}
		LocalAccount.save(this, mAccount);
		setResult(RESULT_OK, result);
		finish();
	}

	/** Records the shared content in the account; returns the id of the post made. */
	private String share(Intent intent) throws JSONException {
		String mode = intent.getStringExtra(EXTRA_MODE);
		ArrayList<Bitmap> bitmaps = intent.getParcelableArrayListExtra(EXTRA_BITMAPS);
		if (bitmaps != null) {
			ArrayList<String> captions = intent.getStringArrayListExtra(EXTRA_CAPTIONS);
			String postId = LocalAccount.newId(mAccount);
			for (int i = 0; i < bitmaps.size(); i++) {
				JSONObject photo = new JSONObject();
				photo.put("id", LocalAccount.newId(mAccount));
				photo.put("post_id", postId);
				photo.put("caption", captions.get(i));
				photo.put("width", bitmaps.get(i).getWidth());
				photo.put("height", bitmaps.get(i).getHeight());
				photo.put("mode", mode);
				LocalAccount.list(mAccount, "photos").put(photo);
			}
			return postId;
		}
		JSONObject post = new JSONObject();
		post.put("id", LocalAccount.newId(mAccount));
		post.put("mode", mode);
		post.putOpt("link", intent.getStringExtra(EXTRA_LINK));
		post.putOpt("quote", intent.getStringExtra(EXTRA_QUOTE));
		post.putOpt("link_caption", intent.getStringExtra(EXTRA_LINK_CAPTION));
		post.putOpt("link_description", intent.getStringExtra(EXTRA_LINK_DESCRIPTION));
		String toId = intent.getStringExtra(EXTRA_TO_ID);
		post.put("to", TextUtils.isEmpty(toId) ? mAccount.optString("id") : toId);
		LocalAccount.list(mAccount, "feed").put(post);
		return post.getString("id");
	}
}
