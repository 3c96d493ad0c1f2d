/*
 * Stand-in for the maker SDK's configuration store. It keeps what the game sets, with defaults
 * read once from res/xml/nmconfiguration.xml: <configuration key value/> settings and the <url
 * key value/> map that SessionImpl.getUrl answers from.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zalvovan.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConfigurationImpl {
    private static final String TAG = "ConfigurationImpl";
    private static final ConfigurationImpl instance = new ConfigurationImpl();

    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, String> urls = new HashMap<>();
    private Context loadedFor;

    private ConfigurationImpl() {
    }

    public static ConfigurationImpl getInstance() {
        instance.load();
        return instance;
    }

    /**
     * Reads the defaults as soon as an application context is known, once per application (a new
     * application starts from the defaults again).
     */
    private synchronized void load() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null || context == loadedFor)
            return;
        if (loadedFor != null) {
            settings.clear();
            urls.clear();
        }
        loadedFor = context;
        int id = context.getResources().getIdentifier("nmconfiguration", "xml", context.getPackageName());
        if (id == 0) {
            Log.w(TAG, "res/xml/nmconfiguration not found");
            return;
        }
        Map<String, String> defaults = new HashMap<>();
        Map<String, String> defaultUrls = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                String key = parser.getAttributeValue(null, "key");
                String value = parser.getAttributeValue(null, "value");
                if (key == null)
                    continue;
                if ("configuration".equals(parser.getName()))
                    defaults.put(key, value);
                else if ("url".equals(parser.getName()))
                    defaultUrls.put(key, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "nmconfiguration parse failure: " + e);
        }
        // Values set before the defaults could be read win over them.
        defaults.putAll(settings);
        settings.clear();
        settings.putAll(defaults);
        defaultUrls.putAll(urls);
        urls.clear();
        urls.putAll(defaultUrls);
    }

    private synchronized String get(String key) {
        return settings.get(key);
    }

    private synchronized void set(String key, String value) {
        settings.put(key, value);
    }

    public void setGameCode(String gameCode) {
        set("gameCode", gameCode);
    }

    public String getGameCode() {
        return get("gameCode");
    }

    public void setHttpTimeOutSec(int sec) {
        set("httpTimeOutSec", String.valueOf(sec));
    }

    public int getHttpTimeOutSec() {
        try {
            return Integer.parseInt(get("httpTimeOutSec"));
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    public void setMarket(String market) {
        set("market", market);
    }

    public String getMarket() {
        return get("market");
    }

    public void setUseLog(boolean useLog) {
        set("useLog", String.valueOf(useLog));
    }

    public boolean getUseLog() {
        return Boolean.parseBoolean(get("useLog"));
    }

    public void setZone(String zone) {
        set("zone", zone);
    }

    public String getZone() {
        return get("zone");
    }

    public void setLanguage(String language) {
        set("language", language);
    }

    /** The set language code, else the device's ("ko-kr" style). */
    public String getLanguage() {
        String language = get("language");
        if (language == null || language.isEmpty()) {
            Locale locale = Locale.getDefault();
            language = (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.US);
        }
        return language;
    }

    public void setCustomLanguage(String customLanguage) {
        set("customLanguage", customLanguage);
    }

    public String getCustomLanguage() {
        return get("customLanguage");
    }

    public String getLocalizedLevel() {
        return get("localizedLevel");
    }

    public String getRegion() {
        return get("region");
    }

    public String getWorld() {
        return get("world");
    }

    synchronized String getUrl(String key) {
        return urls.get(key);
    }

    synchronized void setUrl(String key, String value) {
        if (value == null)
            urls.remove(key);
        else
            urls.put(key, value);
    }
}
