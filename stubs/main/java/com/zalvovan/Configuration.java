/*
 * Stand-in for the maker SDK's static settings facade. Values are kept by core.ConfigurationImpl,
 * whose defaults come from res/xml/nmconfiguration.xml.
 */
package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

public class Configuration {
    private static final String SDK_VERSION = "4.10.0";

    /** The SDK's languages, each with the code the servers use ("ko-kr" and so on). */
    public enum Language {
        KOREAN("ko-kr"),
        JAPANESE("ja-jp"),
        ENGLISH("en-us"),
        THAI("th-th"),
        CHINESE_SIMPLIFIED("zh-cn"),
        CHINESE_TRADITIONAL("zh-tw"),
        TURKISH("tr-tr"),
        ARABIC("ar-eg"),
        FRENCH("fr-fr"),
        ITALIAN("it-it"),
        GERMAN("de-de"),
        SPANISH("es-es"),
        PORTUGUESE("pt-pt"),
        INDONESIAN("id-id"),
        RUSSIAN("ru-ru");

        private final String value;

        Language(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The language with this code (case-insensitive), or null for a code the SDK does not know. */
        public static Language getLanguage(String code) {
            if (code == null)
                return null;
            for (Language language : values()) {
                if (language.value.equalsIgnoreCase(code))
                    return language;
            }
            return null;
        }
    }

    public static void setGameCode(String gameCode) {
        ConfigurationImpl.getInstance().setGameCode(gameCode);
    }

    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    public static void setHttpTimeOutSec(int sec) {
        ConfigurationImpl.getInstance().setHttpTimeOutSec(sec);
    }

    public static int getHttpTimeOutSec() {
        return ConfigurationImpl.getInstance().getHttpTimeOutSec();
    }

    public static void setMarket(String market) {
        ConfigurationImpl.getInstance().setMarket(market);
    }

    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }

    public static void setUseLog(boolean useLog) {
        ConfigurationImpl.getInstance().setUseLog(useLog);
    }

    public static boolean getUseLog() {
        return ConfigurationImpl.getInstance().getUseLog();
    }

    public static void setZone(String zone) {
        ConfigurationImpl.getInstance().setZone(zone);
    }

    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    /** A null language (an unknown code) is refused and the current one is kept. */
    public static void setLanguage(Language language) {
        if (language == null) {
            Log.w("Configuration", "setLanguage: unknown language, kept " + getLanguage());
            return;
        }
        ConfigurationImpl.getInstance().setLanguage(language.getValue());
    }

    public static Language getLanguage() {
        return Language.getLanguage(ConfigurationImpl.getInstance().getLanguage());
    }

    public static void setCustomLanguage(String customLanguage) {
        ConfigurationImpl.getInstance().setCustomLanguage(customLanguage);
    }

    public static String getCustomLanguage() {
        return ConfigurationImpl.getInstance().getCustomLanguage();
    }

    public static String getLocalizedLevel() {
        return ConfigurationImpl.getInstance().getLocalizedLevel();
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
