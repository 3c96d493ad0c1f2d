/*
 * Keeps two kinds of value in a private SharedPreferences file: a version string, and a per-player
 * flag marking a player ID as updated. Every public method returns early on a null Context, then
 * opens the preferences once through createPreference and reuses that object for all later calls.
 */
package com.zalvovan.kakao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Manage local-cache as about KakaoPlayerID.<br>
 */
public class KakaoDataManager {
	
	static final String TAG = KakaoDataManager.class.getSimpleName();
	
	public static final String SETTING_FILENAME = "ZalvovanS.KakaoV3";
	public static final String KEY_UPDATE_PREFIX = "ZalvovanS.KakaoV3Update_";
	public static final String KEY_VERSION = "ZalvovanS.KakaoV3Version";

	/**
	 * Shared by all methods and stays null until the first call that passes a non-null Context.
	 */
	private static SharedPreferences preferences = null;
	
	static void createPreference(Context context) {
		if(preferences == null)
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
	}
	
	public static void setVersion(Context context, String version) {
		if (context == null)
			return;

		createPreference(context);

		SharedPreferences.Editor editor = preferences.edit();
		// A null or empty version removes the key, so getVersion then falls back to "1.0.0".
		if (TextUtils.isEmpty(version))
			editor.remove(KEY_VERSION);
		else
			editor.putString(KEY_VERSION, version);
		editor.commit();
	}

	public static String getVersion(Context context) {
		if (context == null)
			return null;

		createPreference(context);

		return preferences.getString(KEY_VERSION, "1.0.0");
	}
	
	public static boolean isUpdatedKakaoGamePlayerID(Context context, String nmPlayerID) {
		if(context == null)
			return false;
		
		createPreference(context);
		
		// The key is the prefix plus the ID, so each player has its own flag; a null ID becomes
		// the text "null".
		String key = KEY_UPDATE_PREFIX + nmPlayerID;
		return preferences.getBoolean(key, false);
	}
	
	public static void UpdateKakaoGamePlayerID(Context context, String nmPlayerID) {
		if(context == null)
			return;
		
		createPreference(context);
		
		String key = KEY_UPDATE_PREFIX + nmPlayerID;
		// The flag is only ever set to true here; nothing in this class clears it.
		preferences.edit().putBoolean(key, true).commit();
	}
}
