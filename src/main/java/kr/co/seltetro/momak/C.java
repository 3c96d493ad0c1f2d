/*
 * Holds app-wide constants: the log tag, preference key, login and store identifiers, in-app
 * purchase type codes and the debug flag D, all read as static fields.
 */
package kr.co.seltetro.momak;

/**
 * 어플리케이션 설정 정보를 정의한다.
 */
public class C {
    public static final String LOG_TAG = "ModooMarble";

    public static final String PREF_KEY = "ModooMarble.kakao.auth.pref.key";

    public static String APP_KEY = "YOUR_KAKAO_APP_KEY";

    public static String CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * Built once when the class is initialized from APP_KEY, so assigning APP_KEY later leaves
     * this value unchanged.
     */
    public static String CLIENT_REDIRECT_URI = "kakao" + C.APP_KEY + "://exec";

    public static String TSTORE_APP_ID = "YOUR_TSTORE_APP_ID";

    public static String TAG_EXTRA_EDIT_VIEW = "TAG_EXTRA_EDIT_VIEW";

    public static final int IAP_TYPE_GOOGLE = 0;
    public static final int IAP_TYPE_APPLE = 1;
    public static final int IAP_TYPE_KAKAOMARKET = 2;
    public static final int IAP_TYPE_TSTORE = 3;

    public static final String AF_TAG = "AF_DeepLink";

    public static boolean D = false;
}
