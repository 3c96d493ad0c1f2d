/*
 * Stand-in for the maker's billing SDK's helpers. There are no Google Play services here, so the
 * advertising id is an id made once for this install and kept with the IAP preferences.
 */
package net.zalvovan.m.billing.raven.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Utility {
    private static final SecureRandom random = new SecureRandom();
    private static String adid;

    public static synchronized void initADID(Context context) {
        if (adid != null || context == null) return;
        String stored = PreferencesManager.read(context, "ZalvovanS.IAP.ADID", "ADID");
        if (TextUtils.isEmpty(stored)) {
            stored = UUID.randomUUID().toString();
            PreferencesManager.update(context, "ZalvovanS.IAP.ADID", "ADID", stored);
        }
        adid = stored;
    }

    public static String mapToJsonString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /** A random id of exactly the given number of digits (1 to 18). */
    public static long generateTransactionId(int digits) {
        long low = 1;
        for (int i = 1; i < digits; i++) low *= 10;
        return low + (long) (random.nextDouble() * (low * 9));
    }

    public static boolean isDevZone() {
        return "dev".equalsIgnoreCase(ConfigurationImpl.getInstance().getZone());
    }
}
