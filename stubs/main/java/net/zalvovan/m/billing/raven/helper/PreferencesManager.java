/* Stand-in for the maker's billing SDK: plain private SharedPreferences files read and written by key. */
package net.zalvovan.m.billing.raven.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    public static SharedPreferences create(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void update(Context context, String file, String key, String value) {
        create(context, file).edit().putString(key, value).commit();
    }

    /** The stored text, or "" when there is none. */
    public static String read(Context context, String file, String key) {
        return create(context, file).getString(key, "");
    }
}
