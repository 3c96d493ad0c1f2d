/*
 * Stand-in for the Facebook SDK's graph response: the JSON body a graph request got from the
 * local Facebook account, or the error it got instead.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject mJSONObject;
	private final FacebookException mError;

	GraphResponse(JSONObject jsonObject, FacebookException error) {
		mJSONObject = jsonObject;
		mError = error;
	}

	public JSONObject getJSONObject() {
		return mJSONObject;
	}

	public FacebookException getError() {
		return mError;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + mJSONObject + ", error: " + (mError == null ? null : mError.getMessage()) + "}";
	}
}
