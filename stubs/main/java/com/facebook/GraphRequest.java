/*
 * Stand-in for the Facebook SDK's graph request: instead of calling graph.facebook.com it answers
 * from the local Facebook account (com.facebook.internal.LocalAccount) of the token's user: me,
 * me/friends (needs user_friends), me/apprequests, deleting an object, and posting to me/feed or
 * me/photos (needs publish_actions), which are recorded in the account. Like the real one,
 * executeAsync hands the response to the callback later, on the main thread.
 */
package com.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.LocalAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken mAccessToken;
	private final String mGraphPath;
	private final String mMethod;
	private final JSONObject mGraphObject;
	private final Bitmap mImage;
	private final Callback mCallback;
	private Bundle mParameters = new Bundle();

	private GraphRequest(AccessToken accessToken, String graphPath, String method, JSONObject graphObject,
			Bitmap image, Callback callback) {
		mAccessToken = accessToken;
		mGraphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		mMethod = method;
		mGraphObject = graphObject;
		mImage = image;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", "GET", null, null, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "me/friends", "GET", null, null, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject body = response.getJSONObject();
				callback.onCompleted(body == null ? null : body.optJSONArray("data"), response);
			}
		});
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, "GET", null, null, callback);
	}

	public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
		return new GraphRequest(accessToken, id, "DELETE", null, null, callback);
	}

	public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath, Bitmap image,
			String caption, Bundle params, Callback callback) {
		// A null graphPath fails in the constructor here, while the real SDK then posts the photo
		// to me/photos.
		GraphRequest request = new GraphRequest(accessToken, graphPath, "POST", null, image, callback);
		if (params != null) {
			request.mParameters.putAll(params);
		}
		if (caption != null) {
			request.mParameters.putString("caption", caption);
		}
		return request;
	}

	public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject,
			Callback callback) {
		return new GraphRequest(accessToken, graphPath, "POST", graphObject, null, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public void executeAsync() {
		executeBatchAsync(Arrays.asList(this));
	}

	/** Runs the requests in order; their callbacks follow on the main thread in the same order. */
	public static void executeBatchAsync(Collection<GraphRequest> requests) {
		final List<GraphRequest> batch = new ArrayList<GraphRequest>(requests);
		final List<GraphResponse> responses = new ArrayList<GraphResponse>();
		// Unlike the real SDK, whose executeAsync and executeBatchAsync run the requests on a
		// background task and return a GraphRequestAsyncTask, this stub runs every request on the
		// calling thread before returning nothing, and only the callbacks are posted to the main
		// thread.
		for (GraphRequest request : batch) {
			responses.add(request.execute());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < batch.size(); i++) {
					if (batch.get(i).mCallback != null) {
						batch.get(i).mCallback.onCompleted(responses.get(i));
					}
				}
			}
		});
	}

	private GraphResponse execute() {
		Context context = FacebookSdk.getApplicationContext();
		JSONObject account = LocalAccount.load(context);
		try {
			if (mAccessToken == null) {
				return error("An active access token must be used to query information about the current user.");
			}
			if (account == null || !account.optString("id").equals(mAccessToken.getUserId())) {
				return error("Error validating access token: the session does not belong to this device's account.");
			}
			JSONObject body = answer(account);
			LocalAccount.save(context, account);
			return new GraphResponse(body, null);
		} catch (FacebookException e) {
			return error(e.getMessage());
		} catch (JSONException e) {
			return error(e.getMessage());
		}
	}

	private static GraphResponse error(String message) {
		return new GraphResponse(null, new FacebookException(message));
	}

	private void require(String permission) {
		if (!mAccessToken.getPermissions().contains(permission)) {
			throw new FacebookException("(#200) Requires the " + permission + " permission.");
		}
	}

	private JSONObject answer(JSONObject account) throws JSONException {
		if (mMethod.equals("DELETE")) {
			return delete(account, mGraphPath);
		}
		if (mMethod.equals("POST") && mGraphPath.equals("me/feed")) {
			require("publish_actions");
			JSONObject post = mGraphObject == null ? new JSONObject() : new JSONObject(mGraphObject.toString());
			for (String key : mParameters.keySet()) {
				post.put(key, String.valueOf(mParameters.get(key)));
			}
			post.put("id", LocalAccount.newId(account));
			LocalAccount.list(account, "feed").put(post);
			return new JSONObject().put("id", post.getString("id"));
		}
		if (mMethod.equals("POST") && mGraphPath.equals("me/photos") && mImage != null) {
			require("publish_actions");
			JSONObject photo = new JSONObject();
			for (String key : mParameters.keySet()) {
				photo.put(key, String.valueOf(mParameters.get(key)));
			}
			photo.put("id", LocalAccount.newId(account));
			photo.put("post_id", LocalAccount.newId(account));
			photo.put("width", mImage.getWidth());
			photo.put("height", mImage.getHeight());
			LocalAccount.list(account, "photos").put(photo);
			return new JSONObject().put("id", photo.getString("id")).put("post_id", photo.getString("post_id"));
		}
		if (mMethod.equals("GET") && mGraphPath.equals("me")) {
			return profile(account);
		}
		if (mMethod.equals("GET") && mGraphPath.equals("me/friends")) {
			require("user_friends");
			JSONArray friends = LocalAccount.list(account, "friends");
			int limit = Integer.parseInt(mParameters.getString("limit", "25"));
			JSONArray data = new JSONArray();
			for (int i = 0; i < friends.length() && i < limit; i++) {
				data.put(profile(friends.getJSONObject(i)));
			}
			return new JSONObject().put("data", data);
		}
		if (mMethod.equals("GET") && mGraphPath.equals("me/apprequests")) {
			return new JSONObject().put("data", new JSONArray(LocalAccount.list(account, "apprequests").toString()));
		}
		// Any other path or method gets an error response from this stub, where the real SDK would
		// send the request to the server.
		throw new FacebookException("Unsupported " + mMethod + " request: " + mGraphPath);
	}

	/** The fields asked for (id and name when none are) of a user of the account. */
	private JSONObject profile(JSONObject user) throws JSONException {
		List<String> fields = Arrays.asList(mParameters.getString("fields", "id,name").split(","));
		JSONObject answer = new JSONObject();
		if (fields.contains("id")) {
			answer.put("id", user.optString("id"));
		}
		if (fields.contains("name")) {
			answer.put("name", user.optString("name"));
		}
		if (fields.contains("picture") && user.has("picture")) {
			answer.put("picture", new JSONObject().put("data", new JSONObject().put("url", user.getString("picture"))));
		}
		return answer;
	}

	private static JSONObject delete(JSONObject account, String id) throws JSONException {
		for (String key : new String[] { "apprequests", "feed", "photos" }) {
			JSONArray objects = LocalAccount.list(account, key);
			for (int i = 0; i < objects.length(); i++) {
				if (id.equals(objects.getJSONObject(i).optString("id"))) {
					objects.remove(i);
					return new JSONObject().put("success", true);
				}
			}
		}
		throw new FacebookException("(#803) Some of the aliases you requested do not exist: " + id);
	}
}
