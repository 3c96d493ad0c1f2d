/*
 * Sends a POST request that upgrades a player's channel for one device key, with Kakao account
 * details as a JSON body. upgradeChannel fills the placeholders of a path template, appends the
 * result to the server URL, adds JSON, access token and game code headers, and hands the body and
 * listener to an HttpAsyncTask. The listener receives the outcome asynchronously.
 */
package com.zalvovan.kakao;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoNetwork {
	
	public static void upgradeChannel(String serverUrl, String channelCode, String gameCode, String accessToken, String playerID, String deviceKey, String nmDeviceKey, KakaoImplVer3.KakaoDetails kakaoDetails, HttpAsyncTask.HttpAsyncTaskListener listener) {
		String upgradeChannelUrl = makeUrl(serverUrl, makeUpgradeChanneltPath(channelCode, playerID, deviceKey));

		HttpAsyncTask asyncTask = new HttpAsyncTask(upgradeChannelUrl, "POST");
		asyncTask.addHeader("Content-Type", "application/json");
		asyncTask.addHeader("Accept", "application/json");
		asyncTask.addHeader("AccessToken", accessToken);
		asyncTask.addHeader("GameCode", gameCode);
		
		JSONObject resultObject = new JSONObject();
		try {
			resultObject.put("nmDeviceKey", nmDeviceKey);
			resultObject.put("kakao_user_id", kakaoDetails.kakaoServiceUserID);
			resultObject.put("kakao_access_token", kakaoDetails.kakaoAccessToken);
			resultObject.put("kakao_client_id", kakaoDetails.kakaoClientID);
			resultObject.put("kakao_client_secret", kakaoDetails.kakaoClientSecret);
			resultObject.put("kakao_game_user_id", kakaoDetails.kakaoGamePlayerID);
			// The SDK version field is sent only when it is non-empty.
			if (!TextUtils.isEmpty(kakaoDetails.kakaoSdkVersion))
				resultObject.put("kakao_sdkver", kakaoDetails.kakaoSdkVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// execute
		asyncTask.execute(resultObject, listener);

	}
	
	private static final String PATH_UPGRADE_CHANNEL = "/mobileauth/v2/channels/{channelCode}/players/{playerID}/deviceKeys/{deviceKey}/upgrade";
	private static String makeUpgradeChanneltPath(String channelCode, String playerID, String deviceKey) {
		// A path configured in the session takes priority; the built-in template is used when that
		// lookup is null or empty.
		String  upgradePath = SessionImpl.getInstance().getUrl("kakaov3UpgradeChannelPath");

		if (TextUtils.isEmpty(upgradePath))
			upgradePath = PATH_UPGRADE_CHANNEL;
		
		// With channelCode "A", playerID "P1" and deviceKey "D1", the default gives
		// "/mobileauth/v2/channels/A/players/P1/deviceKeys/D1/upgrade".
		return upgradePath
				.replace("{channelCode}", channelCode)
				.replace("{playerID}", playerID)
				.replace("{deviceKey}", deviceKey);
	}
	
	
	private static String makeUrl(String serverUrl, String path) {
		final Uri.Builder uriBuilder = Uri.parse(serverUrl).buildUpon();
		// The path is split on "/" and each piece is appended with appendPath, which encodes it,
		// so reserved characters inside a value stay within its own segment.
		String[] list = path.split("/");
		for(String token : list) {
			uriBuilder.appendPath(token);
		}

		return uriBuilder.build().toString();
	}
}
