/*
 * Keeps promotion state in one private preferences file, held in a static field that is created on
 * the first call that needs it. A promotion record maps a URL key to a date string. Saving a
 * record first prunes stored string entries whose value is not today's date, so older records are
 * removed. Skip count, open history and end date are stored per token, under a constant prefix
 * plus an underscore plus the token. HTML bodies are written to and read from files in the app's
 * files directory, and two getters read other preference files instead of the cached one.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PromotionDataManager {
  /**
   * Filled from whichever Context first reaches createPreference; every later call reuses it,
   * whatever Context it is given.
   */
  private static SharedPreferences preferences;

  public final static String SETTING_FILENAME = "Promotion";
  public final static String KEY_VERSION = "ZalvovanS.PromotionVersion";
  public final static String KEY_SKIP_COUNT = "ZalvovanS.PromotionSkipCount";
  public final static String KEY_OPEN_HISTORY = "Promotion_open_history";
  public final static String KEY_END_DATE = "Promotion_end_date";

  private static void createPreference(Context context) {
    if (preferences == null) {
      preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }
  }

  public static void saveTransaction(Context context, JSONObject item) {
    if (context == null) {
      return;
    }

    // length() counts the JSON keys, so an empty object writes nothing and does not trigger the
    // prune.
    if (item.length() <= 0) {
      return;
    }

    createPreference(context);
    // Every saved promotion date that is not today's is pruned; the version, open history and end
    // date entries are kept, and skip counts are stored as longs.
    removeNotUse(preferences);
    // optString gives an empty string for an absent key, so a record is still written even when
    // either field is missing.
    String date = item.optString("date");
    String promotionUrl = item.optString("promotionUrl");

    SharedPreferences.Editor editor = preferences.edit();
    // The date must be in the same yyyyMMdd form that removeNotUse builds, or the record is
    // deleted on the next save.
    editor.putString(promotionUrl, date);
    editor.commit();
  }

  public static String loadTransactions(Context context, String promotionUrls) {

    // A null or empty URL returns "" without creating the preferences.
    if (true == TextUtils.isEmpty(promotionUrls)) {
      return "";
    }

    createPreference(context);

    // Returns the stored date for that URL, or "" if none was saved.
    return preferences.getString(promotionUrls, "");
  }

  // Removes every string entry whose value is not today's date, except the version, open history
  // and end date entries
  private static void removeNotUse(SharedPreferences prefs) {
    Map<String, ?> preferencesMap = prefs.getAll();
    Iterator iter = preferencesMap.keySet().iterator();

    // Today's date is rebuilt on each call and compared as plain text, so the day changes at local
    // midnight.
    String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

    while (iter.hasNext()) {
      String key = (String) iter.next();
      Object obj = preferencesMap.get(key);

      // Long values such as skip counts fail the instanceof test, so they are never pruned.
      if (obj != null && obj instanceof String && !key.equals(KEY_VERSION)
          && !key.startsWith(KEY_OPEN_HISTORY + '_') && !key.startsWith(KEY_END_DATE + '_')) {
        // Removal works off the map copy from getAll, so deleting keys does not disturb the
        // iterator; each delete is committed on its own.
        if (false == ((String)obj).equals(today)) {
          System.out.println("Delete not use data");

          SharedPreferences.Editor editor = prefs.edit();
          editor.remove(key);
          editor.commit();
        }
      }
    }
  }

  /**
   * Overwrites any existing file, encoding with the platform default charset; failures are printed
   * and swallowed.
   */
  public static void insertHtmlToDB(Context context, String filename, String body) {
    try {
      File f = new File(context.getFilesDir(), filename);
      FileOutputStream fos = new FileOutputStream(f);
      fos.write(body.getBytes());
      fos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String getFileData(Context context, String filename) {
    File f = new File(context.getFilesDir(), filename);

    if (true == f.exists()) {
      FileInputStream fis;
      try {
        fis = new FileInputStream(f);

        // Sizes the buffer to the file length and fills it with a single read; null is returned if
        // the file is absent or reading fails.
        byte[] data = new byte[(int)f.length()];
        fis.read(data);
        fis.close();

        String str = new String(data);
        return str;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * version 저장
   * @param context
   * @param version
   */
  public static void setVersion(Context context, String version) {
    if (context == null)
      return;

    createPreference(context);

    Editor editor = preferences.edit();
    // Clearing the key makes getVersion fall back to "1.0.0".
    if(TextUtils.isEmpty(version)) {
      editor.remove(KEY_VERSION);
    } else {
      editor.putString(KEY_VERSION, version);
    }

    editor.commit();

  }

  /**
   * version 값 가져오기
   * @param context
   * @return
   */
  public static String getVersion(Context context) {

    if (context == null)
      return null;

    createPreference(context);

    return preferences.getString(KEY_VERSION, "1.0.0");
  }

  /**
   * skip count 저장
   * @param context
   * @param accessToken
   * @param count
   */
  public static void setSkipCount(Context context, String accessToken, long count) {
    if (context == null)
      return;

    createPreference(context);

    Editor editor = preferences.edit();
    // With an empty token the count is not stored, and the entry under that key is removed
    // instead.
    if(TextUtils.isEmpty(accessToken)) {
      editor.remove(KEY_SKIP_COUNT + '_' + accessToken);
    } else {
      editor.putLong(KEY_SKIP_COUNT + '_' + accessToken, count);
    }
    editor.commit();
  }

  /**
   * skip count 값 가져오기
   * @param context
   * @param accessToken
   * @return
   */
  public static long getSkipCount(Context context, String accessToken) {
    if (context == null)
      return 0;

    createPreference(context);

    // Returns 0 when nothing is stored for the token.
    return preferences.getLong(KEY_SKIP_COUNT + '_' + accessToken, 0);
  }

  public static String getSkuList(Context context) {

    if (context == null)
      return null;

    // Reads a separate preferences file and leaves the cached one alone; returns null if the list
    // was never stored.
    SharedPreferences preferences = context.getSharedPreferences("ZalvovanS.IAP", Context.MODE_PRIVATE);

    return preferences.getString("NM_IAP_SKU_LIST", null);
  }

  public static String getCommonWebViewVersion(Context context) {

    if (context == null)
      return null;

    SharedPreferences preferences = context.getSharedPreferences("ZalvovanS.CommonWebView", Context.MODE_PRIVATE);

    // Returns "" when no version is stored in that file.
    return preferences.getString("ZalvovanS.CommonWebViewVersion", "");
  }

  /**
   * open history 저장
   * @param context
   * @param openHistory
   */
  public static void setOpenHistory(Context context, String accessToken, String openHistory) {
    if (context == null)
      return;

    createPreference(context);

    Editor editor = preferences.edit();
    if(TextUtils.isEmpty(accessToken)) {
      editor.remove(KEY_OPEN_HISTORY + '_' + accessToken);
    } else {
      editor.putString(KEY_OPEN_HISTORY + '_' + accessToken, openHistory);
    }

    editor.commit();

  }

  /**
   * open history 가져오기
   * @param context
   * @return
   */
  public static String getOpenHistory(Context context, String accessToken) {

    if (context == null)
      return null;

    createPreference(context);

    // Defaults to "{}", the text of an empty JSON object, so callers can parse it directly.
    return preferences.getString(KEY_OPEN_HISTORY + '_' + accessToken, "{}");
  }

  public static void setEndDate(Context context, String accessToken, String endDate) {
    if (context == null)
      return;

    createPreference(context);

    Editor editor = preferences.edit();
    if (TextUtils.isEmpty(accessToken)) {
      editor.remove(KEY_END_DATE + '_' + accessToken);
    } else {
      editor.putString(KEY_END_DATE + '_' + accessToken, endDate);
    }

    editor.commit();
  }

  public static String getEndDate(Context context, String accessToken) {

    if (context == null)
      return null;

    createPreference(context);

    // Also defaults to "{}" when no end date is stored for the token.
    return preferences.getString(KEY_END_DATE + '_' + accessToken, "{}");
  }
}
