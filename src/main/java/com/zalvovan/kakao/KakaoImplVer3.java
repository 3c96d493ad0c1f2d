/*
 * Connects the app's player session to a Kakao Game SDK account as one pluggable sign-in channel.
 * signIn and autoSignIn start the SDK session, pull the player ID, access token and IdP profile,
 * and pass them through updateKakaoUserID. That method may first ask a gateway to link an older
 * Kakao service user ID to the game player ID. Only after that step succeeds are the ID and token
 * stored in ChannelDataManager, which setChannel later reads to bind the channel on the auth
 * server. SDK settings come once from an XML asset into a shared map, and the class is used only
 * as a lazily built singleton.
 */
package com.zalvovan.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.kakaogame.KGIdpProfile;
import com.kakaogame.KGKakaoProfile;
import com.kakaogame.KGLocalPlayer;
import com.kakaogame.KGResult;
import com.kakaogame.KGResultCallback;
import com.kakaogame.KGSession;
import com.kakaogame.KGSessionForCustomUI;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.auth.ChannelNetwork;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every public entry point first checks that the SDK class is on the classpath and that an
 * Activity exists, so the plug-in can be installed without the SDK and still report a failure
 * rather than throw.
 */
public class KakaoImplVer3 implements IChannel {
    private static final String TAG = KakaoImplVer3.class.getCanonicalName();
    /**
     * Compared against the value stored by KakaoDataManager in isNewVersion; changing it makes the
     * next sign-in report the new plug-in version once.
     */
    private static final String VERSION = "4.10.0.1.1";

    /**
     * Only probed by name through Utils.containsClass, so no SDK type is touched before the SDK is
     * known to be present.
     */
    private static final String PACKAGE_NAME = "com.kakaogame.KGSession";
    private static final String KAKAO_APP_KEY = "com.kakao.sdk.AppKey";

    /**
     * Attribute keys looked up in the asset XML parsed by getKakaoSdkConfiguration; they are sent
     * to the servers as the client ID and secret.
     */
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_APP_SECRET = "appSecret";

    /**
     * Lazy cache of every key/value pair read from the SDK configuration asset; it is filled on
     * the first lookup of a missing key and never cleared.
     */
    private Map<String, String> kakaaoSdkConfiguration;

    /**
     * Lets updateKakaoUserID report back asynchronously so sign-in can decide whether to persist
     * the credentials or fail.
     */
    private interface ChannelUpdateListener {
        void onUpdate(Result result);
    }

    /**
     * Private so that instances come only from the holder class behind getInstance; it logs the
     * plug-in version once, when the singleton is built.
     */
    private KakaoImplVer3() {
        kakaaoSdkConfiguration = new HashMap<>();
        android.util.Log.i(TAG, "[Plug-in Version] Kakao_ver3 : " + VERSION);
    }

    /**
     * The returned name is the key under which ChannelDataManager stores this channel's ID and
     * token, so changing it orphans any saved session.
     */
    @Override
    public String getName() {
        return "kakaoGame";
    }

    /**
     * Kept as a string but parsed with Integer.parseInt in setChannel, so it must stay numeric; it
     * is also sent as-is to upgradeChannel.
     */
    @Override
    public String getCode() {
        return "24";
    }

    @Override
    public String getIdKey() {
        return "kakaoGameKey";
    }

    /**
     * Reports the channel usable only when all of these hold: the SDK class exists, an Activity is
     * available, appId and appSecret are non-empty in the asset XML, and the app key meta-data is
     * non-empty. Any missing piece returns false at once, so later checks are skipped.
     */
    @Override
    public boolean checkConfiguration() {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.i(TAG, "Not found Kakao v3 SDK");
            return false;
        }
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.i(TAG, "Activity is null");
            return false;
        }

        // The first call here may trigger the asset parse that fills the configuration cache for
        // both appId and appSecret.
        String kakaoAppID = getKakaoSdkConfiguration(activity, KEY_APP_ID);
        if (TextUtils.isEmpty(kakaoAppID)) {
            Log.i(TAG, "appId is null or empty");
            return false;
        }

        String kakaoAppSecret = getKakaoSdkConfiguration(activity, KEY_APP_SECRET);
        if (TextUtils.isEmpty(kakaoAppSecret)) {
            Log.i(TAG, "appSecret is null or empty");
            return false;
        }

        // Read through the application context rather than the Activity; unlike the XML values it
        // is not cached and is read on every check.
        String kakaoAppKey = Utils.getMetaDataString(activity.getApplicationContext(), KAKAO_APP_KEY);
        Log.v(TAG, "kakaoAppKey " + kakaoAppKey);
        if (TextUtils.isEmpty(kakaoAppKey)) {
            Log.w(TAG, KAKAO_APP_KEY + "is null or empty");
            return false;
        }

        return true;
    }

    /**
     * Only repeats the SDK and Activity presence checks and logs the first one that fails; nothing
     * else is printed.
     */
    @Override
    public void print() {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.i(TAG, "Not found Kakao v3 SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Kakao v3 SDK print failure: Activity is null");
            return;
        }
    }

    /**
     * Performs just the presence checks; the SDK session itself is started later by
     * KGSession.start inside signIn and autoSignIn.
     */
    @Override
    public void initialize() {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.i(TAG, "Kakao SDK initialize failure: Not found Kakao v3 SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Kakao SDK initialize failure: Activity is null");
            return;
        }
    }

    /**
     * Interactive sign-in. It starts the SDK session and reuses an existing login if there is one;
     * otherwise it opens the Kakao login. Each outcome reaches the callback once, with a distinct
     * negative code per failure point. On success the callback is not called here but passed on to
     * ChannelManager.requestPlayerInfoByChannelID. If callback is null, failures are only logged.
     */
    @Override
    public void signIn(final Session.ConnectToChannelListener callback) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Kakao SDK not found.");
            if (callback != null)
                callback.onConnect(new Result(196611, -1301100, "Kakao SDK not found."), new ArrayList<>());
            return;
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null.");
            if (callback != null)
                callback.onConnect(new Result(196610, -1301003, "Activity is null."), new ArrayList<>());
            return;
        }

        // isNewVersion also writes the current version, so the report is sent only on the first
        // sign-in after the plug-in version changes.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            KakaoLog.sendNewVersion("Kakao_v3", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        // Everything below runs in the SDK's result callback, so the method returns before any
        // outcome is known.
        KGSession.start(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if (result.isSuccess()) {
                    // A live SDK session means a previous login can be reused without showing the
                    // login UI.
                    if (KGSession.isLoggedIn()) {
                        final String kakaoPlayerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
                        final String accessToken = KGSession.getAccessToken();
                        final KGIdpProfile idpProfile = KGLocalPlayer.getCurrentPlayer().getIdpProfile();

                        // Checks run in a fixed order: player ID, then access token, then IdP
                        // profile. For example, an empty player ID and an empty token yield only
                        // -1301101, and the profile is never inspected.
                        if (TextUtils.isEmpty(kakaoPlayerId)) {
                            Log.e(TAG, "Kakao playerId is empty.");
                            if (callback != null) {
                                Result connectResult = new Result(196609, -1301101, "Kakao playerId is empty.");
                                callback.onConnect(connectResult, new ArrayList<>());
                            }
                        }
                        else if (TextUtils.isEmpty(accessToken)) {
                            Log.e(TAG, "Kakao accessToken is empty.");
                            if (callback != null) {
                                Result connectResult = new Result(196609, -1301102, "Kakao accessToken is empty.");
                                callback.onConnect(connectResult, new ArrayList<>());
                            }
                        }
                        else if (idpProfile != null && idpProfile.getIdpCode() == KGIdpProfile.KGIdpCode.Kakao) {
                            // The ID and token are persisted only after the optional
                            // account-mapping step succeeds, so a failed mapping never leaves
                            // half-stored credentials.
                            updateKakaoUserID(kakaoPlayerId, accessToken, idpProfile, new ChannelUpdateListener() {
                                @Override
                                public void onUpdate(Result result) {
                                    if (result.isSuccess()) {
                                        // Stored before the player-info request so that code
                                        // reading ChannelDataManager during that request sees the
                                        // new Kakao ID and token.
                                        ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoPlayerId);
                                        ChannelDataManager.setChannelToken(activity, getName(), accessToken);

                                        // On success the connect callback is handed to
                                        // ChannelManager, which completes it; no onConnect call is
                                        // made here on this path.
                                        ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), kakaoPlayerId, callback);
                                    }
                                    else {
                                        // A failed mapping clears any previously stored Kakao ID
                                        // and token, so a later setChannel does not send stale
                                        // credentials.
                                        ChannelDataManager.setConnectedChannelID(activity, getName(), null);
                                        ChannelDataManager.setChannelToken(activity, getName(), null);

                                        if (callback != null)
                                            callback.onConnect(result, new ArrayList<>());
                                    }
                                }
                            });
                        }
                        else {
                            // Reached both when the profile is null and when it exists but its IdP
                            // code is not Kakao; in both cases the result carries the same
                            // null-profile message.
                            Log.e(TAG, "Kakao idpProfile is null.");
                            if (callback != null) {
                                Result connectResult = new Result(196609, -1301103, "Kakao idpProfile is null.");
                                callback.onConnect(connectResult, new ArrayList<>());
                            }
                        }
                    }
                    else {
                        // 로그인 if 세션이 없을 경우 초기화
                        ChannelDataManager.setConnectedChannelID(activity, getName(), null);
                        ChannelDataManager.setChannelToken(activity, getName(), null);

                        // The Kakao IdP is passed explicitly, so only a Kakao account can be used.
                        // The result is checked with the same order of tests as the reused-session
                        // path above, but with its own codes (-1301104 to -1301106) so the two
                        // paths can be told apart.
                        KGSessionForCustomUI.login(activity, KGIdpProfile.KGIdpCode.Kakao, new KGResultCallback<Void>() {
                            @Override
                            public void onResult(KGResult<Void> logInResult) {
                                if (logInResult.isSuccess()) {
                                    final String kakaoPlayerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
                                    final String accessToken = KGSession.getAccessToken();
                                    final KGIdpProfile idpProfile = KGLocalPlayer.getCurrentPlayer().getIdpProfile();

                                    if (TextUtils.isEmpty(kakaoPlayerId)) {
                                        Log.e(TAG, "Kakao playerId is empty.");
                                        if (callback != null) {
                                            Result connectResult = new Result(196609, -1301104, "Kakao playerId is empty.");
                                            callback.onConnect(connectResult, new ArrayList<>());
                                        }
                                    } else if (TextUtils.isEmpty(accessToken)) {
                                        Log.e(TAG, "Kakao accessToken is empty.");
                                        if (callback != null) {
                                            Result connectResult = new Result(196609, -1301105, "Kakao accessToken is empty.");
                                            callback.onConnect(connectResult, new ArrayList<>());
                                        }
                                    } else if (idpProfile != null && idpProfile.getIdpCode() == KGIdpProfile.KGIdpCode.Kakao) {
                                        // Unlike the reused-session branch, a failed mapping here
                                        // does not clear storage, because storage was already
                                        // cleared before login.
                                        updateKakaoUserID(kakaoPlayerId, accessToken, idpProfile, new ChannelUpdateListener() {
                                            @Override
                                            public void onUpdate(Result result) {
                                                if (result.isSuccess()) {
                                                    ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoPlayerId);
                                                    ChannelDataManager.setChannelToken(activity, getName(), accessToken);

                                                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), kakaoPlayerId, callback);
                                                } else {
                                                    if (callback != null)
                                                        callback.onConnect(result, new ArrayList<>());
                                                }
                                            }
                                        });
                                    } else {
                                        Log.e(TAG, "Kakao idpProfile is null.");
                                        if (callback != null) {
                                            Result connectResult = new Result(196609, -1301106, "Kakao idpProfile is null.");
                                            callback.onConnect(connectResult, new ArrayList<>());
                                        }
                                    }
                                } else {
                                    // SDK codes 1001, 2001 and 2004 bypass the specific handling
                                    // below and are all reported with 65539 instead of 65537.
                                    if (logInResult.getCode() != 1001 &&
                                            logInResult.getCode() != 2001 &&
                                            logInResult.getCode() != 2004) {

                                        // A 403 is sent to KakaoLogger as a warning rather than an
                                        // error; its result still carries the SDK code and message
                                        // unchanged.
                                        if (logInResult.getCode() == 403) {
                                            Log.e(TAG, logInResult.getMessage());
                                            if (callback != null) {
                                                Result connectResult = new Result("KAKAO_DOMAIN", 65537, logInResult.getCode(), logInResult.getMessage());
                                                KakaoLogger.w("[signIn-logIn] - " + connectResult, "KAKAO3_FORBIDDEN_WARNING", null);
                                                callback.onConnect(connectResult, new ArrayList<>());
                                            }
                                        }

                                        else if (logInResult.getCode() == 9001) {
                                            // Code 9001 is turned into a "User Cancelled" result
                                            // under 131073 and is not sent to KakaoLogger at all.
                                            Log.e(TAG, logInResult.getMessage());
                                            if (callback != null) {
                                                Result connectResult = new Result(131073, logInResult.getCode(), "User Cancelled");
                                                callback.onConnect(connectResult, new ArrayList<>());
                                            }
                                        }

                                        else {
                                            Log.e(TAG, logInResult.getMessage());
                                            if (callback != null) {
                                                Result connectResult = new Result("KAKAO_DOMAIN", 65537, logInResult.getCode(), logInResult.getMessage());
                                                KakaoLogger.e("[signIn-logIn] - " + connectResult, "KAKAO3_LOG_IN_ERROR", null);
                                                callback.onConnect(connectResult, new ArrayList<>());
                                            }
                                        }
                                    } else {
                                        // These excluded codes are passed to the callback with the
                                        // SDK's own code and message, and nothing is sent to
                                        // KakaoLogger.
                                        Log.e(TAG, logInResult.getMessage());
                                        if (callback != null) {
                                            Result connectResult = new Result("KAKAO_DOMAIN", 65539, logInResult.getCode(), logInResult.getMessage());
                                            callback.onConnect(connectResult, new ArrayList<>());
                                        }
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // Session-start failures use the same 1001/2001/2004 split as login failures.
                    // Here, though, every other code, including 403 and 9001, is logged as a
                    // session-start error.
                    if (result.getCode() != 1001 &&
                            result.getCode() != 2001 &&
                            result.getCode() != 2004) {

                        Log.e(TAG, result.getMessage());
                        if (callback != null) {
                            Result connectResult = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
                            KakaoLogger.e("[signIn-sessionStart] - " + connectResult, "KAKAO3_SESSION_START_ERROR", null);
                            callback.onConnect(connectResult, new ArrayList<>());
                        }
                    }
                    else {
                        Log.e(TAG, result.getMessage());
                        if (callback != null) {
                            Result connectResult = new Result("KAKAO_DOMAIN", 65539, result.getCode(), result.getMessage());
                            callback.onConnect(connectResult, new ArrayList<>());
                        }
                    }
                }
            }
        });
    }

    /**
     * Silent sign-in. It starts the SDK session and succeeds only if a login already exists; it
     * never shows the login UI. Unlike signIn, a successful mapping result goes straight to
     * onChannelSignIn with the channel name, and no player-info request is made. Error codes use
     * the -1302xxx range.
     */
    @Override
    public void autoSignIn(final Session.ChannelSignInListener callback) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Kakao SDK not found.");
            if (callback != null)
                callback.onChannelSignIn(new Result(196611, -1302100, "Kakao SDK not found."), getName());
            return;
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null.");
            if (callback != null)
                callback.onChannelSignIn(new Result(196610, -1301003, "Activity is null."), getName());
            return;
        }

        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            KakaoLog.sendNewVersion("Kakao_v3", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        // The result handling mirrors signIn's session-start branch, except that a missing login
        // ends in failure instead of opening the login.
        KGSession.start(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if (result.isSuccess()) {
                    if (KGSession.isLoggedIn()) {
                        final String kakaoPlayerId = KGLocalPlayer.getCurrentPlayer().getPlayerId();
                        final String accessToken = KGSession.getAccessToken();
                        final KGIdpProfile idpProfile = KGLocalPlayer.getCurrentPlayer().getIdpProfile();

                        if (TextUtils.isEmpty(kakaoPlayerId)) {
                            Log.e(TAG, "Kakao playerId is empty.");
                            if (callback != null) {
                                Result failureResult = new Result(196609, -1302102, "Kakao playerId is empty.");
                                callback.onChannelSignIn(failureResult, getName());
                            }
                        }
                        else if (TextUtils.isEmpty(accessToken)) {
                            Log.e(TAG, "Kakao accessToken is empty.");
                            if (callback != null) {
                                Result failureResult = new Result(196609, -1302103, "Kakao accessToken is empty.");
                                callback.onChannelSignIn(failureResult, getName());
                            }
                        }
                        else if (idpProfile != null && idpProfile.getIdpCode() == KGIdpProfile.KGIdpCode.Kakao) {
                            updateKakaoUserID(kakaoPlayerId, accessToken, idpProfile, new ChannelUpdateListener() {
                                @Override
                                public void onUpdate(Result result) {
                                    if (result.isSuccess()) {
                                        ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoPlayerId);
                                        ChannelDataManager.setChannelToken(activity, getName(), accessToken);

                                        // The mapping result itself is forwarded, so on success
                                        // the listener receives either the gateway's success
                                        // result or the locally built Result(0, "Success").
                                        if (callback != null)
                                            callback.onChannelSignIn(result, getName());
                                    }
                                    else {
                                        ChannelDataManager.setConnectedChannelID(activity, getName(), null);
                                        ChannelDataManager.setChannelToken(activity, getName(), null);

                                        if (callback != null)
                                            callback.onChannelSignIn(result, getName());
                                    }
                                }
                            });
                        }
                        else {
                            Log.e(TAG, "Kakao idpProfile is null.");
                            if (callback != null) {
                                Result failureResult = new Result(196609, -1302104, "Kakao idpProfile is null.");
                                callback.onChannelSignIn(failureResult, getName());
                            }
                        }
                    } else { // 세션이 없을 경우 초기화
                        // Clearing the stored ID and token here means a later setChannel sends
                        // null credentials, not those of an expired session.
                        Log.e(TAG, "Kakao autoSignIn fail.");
                        ChannelDataManager.setConnectedChannelID(activity, getName(), null);
                        ChannelDataManager.setChannelToken(activity, getName(), null);

                        if (callback != null) {
                            Result autoSignInResult = new Result(65537, -1302101, "Kakao autoSignIn fail.");
                            callback.onChannelSignIn(autoSignInResult, getName());
                        }
                    }
                } else {
                    // Unlike signIn's session-start branch, this one singles out 403 and 9001 just
                    // as signIn's login branch does.
                    if (result.getCode() != 1001 &&
                            result.getCode() != 2001 &&
                            result.getCode() != 2004) {

                        if (result.getCode() == 403) {
                            Log.e(TAG, result.getMessage());
                            if (callback != null) {
                                Result failureResult = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
                                KakaoLogger.w("[autoSignIn-sessionStart] - " + failureResult, "KAKAO3_FORBIDDEN_WARNING", null);
                                callback.onChannelSignIn(failureResult, getName());
                            }
                        }

                        else if (result.getCode() == 9001) {
                            Log.e(TAG, result.getMessage());
                            if (callback != null) {
                                Result failureResult = new Result(131073, result.getCode(), "User Cancelled");
                                callback.onChannelSignIn(failureResult, getName());
                            }
                        }

                        else {
                            Log.e(TAG, result.getMessage());
                            if (callback != null) {
                                Result failureResult = new Result("KAKAO_DOMAIN", 65537, result.getCode(), result.getMessage());
                                KakaoLogger.e("[autoSignIn-sessionStart] - " + failureResult, "KAKAO3_SESSION_START_ERROR", null);
                                callback.onChannelSignIn(failureResult, getName());
                            }
                        }
                    }
                    else {
                        Log.e(TAG, result.getMessage());
                        if (callback != null) {
                            Result failureResult = new Result("KAKAO_DOMAIN", 65539, result.getCode(), result.getMessage());
                            callback.onChannelSignIn(failureResult, getName());
                        }
                    }
                }
            }
        });
    }

    /**
     * Logs out of the Kakao SDK. The stored channel ID and token are cleared once the SDK reports
     * back, whether or not the logout itself succeeded. updateKakaoUserID also calls this with a
     * null callback to drop a rejected session.
     */
    @Override
    public void signOut(final Session.DisconnectFromChannelListener callback) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Kakao SDK not found.");
            if (callback != null)
                callback.onDisconnect(new Result(196611, -1303100, "Kakao SDK not found."));
            return;
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null.");
            if (callback != null)
                callback.onDisconnect(new Result(196610, -1303003, "Activity is null."));
            return;
        }

        KGSessionForCustomUI.logout(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> logOutResult) {
                // The application context is used because the callback may run after the Activity
                // fetched above is gone; clearing happens before the success check.
                Context context = ActivityManager.getInstance().getApplicationContext();
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);

                if (logOutResult.isSuccess()) {
                    if (callback != null) {
                        Result disconnectResult = new Result(0, "Success");
                        callback.onDisconnect(disconnectResult);
                    }
                } else {
                    if (callback != null) {
                        Result disconnectResult = new Result("KAKAO_DOMAIN", 65537, logOutResult.getCode(), logOutResult.getMessage());
                        callback.onDisconnect(disconnectResult);
                    }
                }
            }
        });
    }
    /**
     * Binds the stored Kakao credentials to the given user on the auth gateway. It reads the ID
     * and token saved by signIn or autoSignIn and adds the client ID, client secret and optional
     * SDK version. The server answer is turned into a single onConnect call. Unlike the other
     * entry points, it does not check for the SDK class.
     */
    @Override
    public void setChannel(String userNo, final String channelToken, String sessionID, final Session.ConnectToChannelListener callback) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null.");
            if (callback != null)
                callback.onConnect(new Result(196610, -1304003, "Activity is null."), new ArrayList<>());
            return;
        }

        // If no sign-in has stored them, or they were cleared, these are null and are put into the
        // parameter map as null values.
        String localCredential = ChannelDataManager.getChannelToken(activity, getName());
        String localUserID = ChannelDataManager.getConnectedChannelID(activity, getName());

        Map<String, String> parameters = new HashMap<>();
        parameters.put("kakao_access_token", localCredential);
        parameters.put("kakao_client_id", getKakaoSdkConfiguration(activity, KEY_APP_ID));
        parameters.put("kakao_client_secret", getKakaoSdkConfiguration(activity, KEY_APP_SECRET));
        parameters.put("kakao_game_user_id", localUserID);

        // The version is sent only when reflection finds a usable value, so the request has no
        // kakao_sdkver key on SDKs without the version class.
        String version = getKakaoSdkVersion();
        if (!TextUtils.isEmpty(version))
            parameters.put("kakao_sdkver", version);

        // Normalizes the gateway response: result code 0 still counts as a failure when the JSON
        // body carries a non-zero errorCode.
        Function2<Result, JSONObject, Unit> authCallback = new Function2<Result, JSONObject, Unit>() {
            @Override
            public Unit invoke(Result result, JSONObject jsonObject) {
                switch (result.getCode()) {
                    case 0:
                        try {
                            // getInt throws when errorCode is missing or not numeric. That lands
                            // in the catch below, so a success response without errorCode is
                            // reported as a parse failure.
                            int errorCode = jsonObject.getInt("errorCode");
                            if (errorCode != 0) {
                                String errorMessage = jsonObject.getString("errorMessage");
                                result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + result.getCode() + ", resultMessage : " + errorMessage);
                            }
                            else result = new Result(0, "Success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed success body becomes a 196613/-1304004 result carrying
                            // the JSON exception message.
                            result = new Result(196613, -1304004, e.getMessage());
                        }
                        break;
                    case 65538:
                        // optInt and optString return 0 and "" for missing fields, so a 65538
                        // response without an errorCode keeps its original result. For example, a
                        // body {"errorCode":5,"errorMessage":"x"} becomes a 65538 result whose
                        // message includes 5, 65538 and x.
                        int errorCode = jsonObject.optInt("errorCode");
                        if (errorCode != 0) {
                            String errorMessage = jsonObject.optString("errorMessage");
                            result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + result.getCode() + ", resultMessage : " + errorMessage);
                        }
                        break;
                }
                // Codes other than 0 and 65538 skip the switch and reach the callback unchanged.
                if (callback != null)
                    callback.onConnect(result, new ArrayList<>());
                return null;
            }
        };

        // The channel code is passed as an int and channelToken as given by the caller. The
        // locally stored token travels only inside the parameter map.
        ChannelNetwork.INSTANCE.setChannel(PlatformDetails.INSTANCE.getGatewayUrlAuth(),
                Configuration.getGameCode(),
                userNo,
                SessionImpl.getInstance().getDeviceKey(),
                sessionID,
                Integer.parseInt(getCode()),
                channelToken,
                Utils.getAndroidID(activity),
                parameters,
                authCallback);
    }

    /**
     * Both option flags are fixed at true and do not depend on SDK presence or configuration.
     */
    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    /**
     * The lifecycle and activity-result hooks below are empty; the SDK is not forwarded any of
     * these events from this class.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Reads the static version field reflectively, so the class compiles and runs without a direct
     * dependency on that SDK type. It returns null when the class, field or value is missing.
     */
    private String getKakaoSdkVersion() {
        if (Utils.containsClass("com.kakaogame.version.SDKVersion") == false)
            return null;

        String version = null;
        try {
            Class<?> clazz = Class.forName("com.kakaogame.version.SDKVersion");
            Field field = clazz.getField("version");
            // String.valueOf turns a null field value into the text "null", which the check below
            // treats as absent.
            version = String.valueOf(field.get(null));
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        // For example, a field holding null yields "null" and returns null, while "3.1" is
        // returned as-is; an empty string also returns null.
        if (!TextUtils.isEmpty(version) && !version.equalsIgnoreCase("null"))
            return version;

        return null;
    }

    /**
     * Returns the value for key from the cache. On a miss it parses the whole SDK configuration
     * asset, adding every configuration element's key/value attributes. A key absent from the file
     * therefore re-reads the asset on every call. Read or parse errors are only printed, and the
     * method then returns null.
     */
    private String getKakaoSdkConfiguration(Context context, String key) {
        if (!kakaaoSdkConfiguration.containsKey(key)) {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = null;
            XmlPullParser xmlPullParser = null;

            try {
                // The asset name is fixed, so the file must ship in the app's assets folder under
                // exactly this name.
                inputStream = assetManager.open("kakao_game_sdk_configuration.xml");
                // The stream is read in one call into a buffer sized by available(), and the bytes
                // are decoded with the platform default charset.
                int size = inputStream.available();
                byte[] bytes = new byte[size];
                inputStream.read(bytes);
                String kakaoGameSDKConfiguration = new String(bytes);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(kakaoGameSDKConfiguration));

                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String startTag = xmlPullParser.getName();
                            // Tag names are matched case-insensitively; elements with any other
                            // name are skipped, whatever attributes they carry.
                            if (!TextUtils.isEmpty(startTag) && startTag.equalsIgnoreCase("configuration")) {
                                // Later elements with the same key overwrite earlier ones; an
                                // element without a key attribute is stored under a null key.
                                kakaaoSdkConfiguration.put(xmlPullParser.getAttributeValue(null, "key"), xmlPullParser.getAttributeValue(null, "value"));
                                Log.d(TAG, xmlPullParser.getAttributeValue(null, "key"));
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Returns null when the key was never found or parsing failed; callers test the result
        // with TextUtils.isEmpty.
        return kakaaoSdkConfiguration.get(key);
    }

    // V2가 있는 경우 V2의 kakaoUserID와 V3의 kakaoGamePlayerID mapping
    private void updateKakaoUserID(final String kakaoGamePlayerID, final String kakaoAccessToken, KGIdpProfile idpProfile, final ChannelUpdateListener listener) {
        // Decides whether the gateway must link the old service user ID to the game player ID. It
        // reports through listener exactly once on every path, calling the gateway only when the
        // feature flag is on and the player ID is not yet marked as linked.
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        String useKakaov3UpdateString = SessionImpl.getInstance().getUrl("useKakaov3Update");

        // The flag defaults to true when the server-supplied URL map has no entry.
        // Boolean.parseBoolean makes any value other than a case-insensitive "true" turn it off.
        boolean isUseKakaov3Update = true;
        if (TextUtils.isEmpty(useKakaov3UpdateString)) {
            Log.d(TAG, "useKakaov3Update is not found.");
        }
        else {
            Log.d(TAG, "useKakaov3Update : " + useKakaov3UpdateString);
            isUseKakaov3Update = Boolean.parseBoolean(useKakaov3UpdateString);
        }

        // Once a player ID is marked as updated, later sign-ins skip the gateway call entirely.
        boolean isUpdatedKakaoID = KakaoDataManager.isUpdatedKakaoGamePlayerID(applicationContext, kakaoGamePlayerID);
        Log.d(TAG, "isUseUpdate : " + isUseKakaov3Update + ", isUpdatedKakaoID : " + isUpdatedKakaoID);

        if (isUseKakaov3Update == false || isUpdatedKakaoID == true) {
            listener.onUpdate(new Result(0, "Success"));
            return;
        }

        // The cast relies on the callers' earlier check that the IdP code is Kakao; the profile is
        // not re-checked here.
        KGKakaoProfile kakaoProfile = (KGKakaoProfile) idpProfile;
        // The ID is converted with String.valueOf before the emptiness check, so the check sees
        // its text form.
        String kakaoServiceUserID = String.valueOf(kakaoProfile.getServiceUserId());
        if (TextUtils.isEmpty(kakaoServiceUserID)) {
            listener.onUpdate(new Result("KAKAO_DOMAIN", 65537, -1305101, "kakaoServiceUserID is empty."));
            return;
        }

        Log.d(TAG, "kakaoServiceUserID (v2) : " + kakaoServiceUserID);
        Log.d(TAG, "kakaoGamePlayerID (v3) : " + kakaoGamePlayerID);
        // Bundles everything the upgrade request needs; the client ID and secret come from the
        // same cached asset configuration used by setChannel.
        KakaoDetails details = new KakaoDetails();
        details.kakaoGamePlayerID = kakaoGamePlayerID;
        details.kakaoAccessToken = kakaoAccessToken;
        details.kakaoServiceUserID = kakaoServiceUserID;
        details.kakaoClientID = getKakaoSdkConfiguration(applicationContext, KEY_APP_ID);
        details.kakaoClientSecret = getKakaoSdkConfiguration(applicationContext, KEY_APP_SECRET);
        details.kakaoSdkVersion = getKakaoSdkVersion();

        // The upgrade request also carries the current session's game token, player ID and device
        // key from SessionImpl.
        String gameCode = Configuration.getGameCode();
        String gameToken = SessionImpl.getInstance().getGameToken();
        String playerID = SessionImpl.getInstance().getPlayerID();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        String androidID = com.zalvovan.util.Utils.getAndroidID(applicationContext);
        // The gateway URL prefers the dedicated entry and falls back to the general gateway. Note
        // that a success here does not mark the player ID as updated; only the error codes handled
        // below do.
        KakaoNetwork.upgradeChannel(getKakaov3GatewayUrl(), getCode(), gameCode, gameToken, playerID, deviceKey, androidID, details, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                if (result.isSuccess()) {
                    Log.d(TAG, "Kakao migration success");
                    listener.onUpdate(result);
                }
                else {
                    try {
                        if (result.getMessage() != null) {
                            // The JSON body is taken from the first "{" to the first "}" inside
                            // the failure message. For example, the message Error 409
                            // {"errorCode":2008} yields {"errorCode":2008}. A message with no
                            // braces ends in the catch below.
                            int start = result.getMessage().indexOf("{");
                            int end = result.getMessage().indexOf("}");
                            if (start >= 0 && end >= 0) {
                                String parsedJsonString = result.getMessage().substring(start, end + 1);
                                Log.d(TAG, "parsedJsonString : " + parsedJsonString);

                                JSONObject jsonObject = new JSONObject(parsedJsonString);
                                int errorCode = jsonObject.getInt("errorCode");
                                String errorMessage = jsonObject.optString("errorMessage", "");
                                String errorCause = jsonObject.optString("errorCause", "");

                                // Certain gateway error codes are treated as success and mark the
                                // player ID as linked; any other code fails the sign-in and logs
                                // out of the SDK.
                                switch (errorCode) {
                                    // 0, 2007 and 2008 all store the player ID as updated, so
                                    // later sign-ins skip the gateway.
                                    case 0:
                                    case 2007:
                                    case 2008:
                                        KakaoDataManager.UpdateKakaoGamePlayerID(applicationContext, kakaoGamePlayerID);
                                        listener.onUpdate(new Result(0, "Success"));
                                        break;
                                    case 2001:
                                        // Compares with the ID saved under the older "Kakao"
                                        // channel name. Only when no old ID exists, or it matches
                                        // the current one, is the link accepted.
                                        String preKakaoServiceUserID = ChannelDataManager.getConnectedChannelID(applicationContext, "Kakao");
                                        Log.d(TAG, "preKakaoServiceUserID (v2) : " + preKakaoServiceUserID);
                                        Log.d(TAG, "currentKakaoServiceUserID (v2) : " + details.kakaoServiceUserID);

                                        if (TextUtils.isEmpty(preKakaoServiceUserID) || preKakaoServiceUserID.equals(details.kakaoServiceUserID)) {
                                            KakaoDataManager.UpdateKakaoGamePlayerID(applicationContext, kakaoGamePlayerID);
                                            listener.onUpdate(new Result(0, "Success"));
                                        }
                                        else {
                                            // A mismatch means the signed-in Kakao account differs
                                            // from the one stored for this player. The listener
                                            // gets the failure before the logout starts.
                                            Result differentIDResult = new Result(65538, -1305102, "Your Kakao account is different. Please authenticate with the Kakao account linked to the current Player.");
                                            listener.onUpdate(differentIDResult);
                                            // Logging out with a null callback clears the stored
                                            // channel data without sending a second result.
                                            signOut(null);
                                        }
                                        break;
                                    default:
                                        // The server's code is used directly as the result code,
                                        // and its message and cause are joined with " : ".
                                        Result otherErrorResult = new Result(65538, errorCode, errorMessage + " : " + errorCause);
                                        listener.onUpdate(otherErrorResult);
                                        signOut(null);
                                        break;
                                }
                            }
                            else throw new JSONException("Not found jsonString");
                        }
                        else throw new JSONException("Not found resultMessage");
                    } catch (JSONException e) {
                        // Any JSON failure, whether thrown above or by the parser, becomes a
                        // 196613/-1305004 result; no logout happens on this path.
                        e.printStackTrace();
                        Result parseResult = new Result(196613, -1305004, e.getMessage());
                        listener.onUpdate(parseResult);
                    }
                }
            }
        });
    }

    /**
     * Falls back to the general auth-independent gateway when the session's URL map has no
     * non-empty dedicated entry.
     */
    private String getKakaov3GatewayUrl() {
        String kakaov3GatewayUrl = SessionImpl.getInstance().getUrl("gatewayUrl_kakaov3");

        if (TextUtils.isEmpty(kakaov3GatewayUrl))
            kakaov3GatewayUrl = PlatformDetails.INSTANCE.getGatewayUrl();

        return kakaov3GatewayUrl;
    }

    /**
     * Package-private, with a side effect: when the stored version differs, it stores VERSION and
     * returns true. The next call returns false until VERSION changes again.
     */
    boolean isNewVersion(Context c) {
        boolean isNewVersion = false;
        if (KakaoDataManager.getVersion(c).equals(VERSION) == false) {
            isNewVersion = true;
            KakaoDataManager.setVersion(c, VERSION);
        }
        return isNewVersion;
    }

    /**
     * A plain holder read by KakaoNetwork.upgradeChannel. Fields are filled one by one and may
     * stay null, for example the SDK version.
     */
    class KakaoDetails {
        String kakaoGamePlayerID = null;
        String kakaoAccessToken = null;
        String kakaoServiceUserID = null;
        String kakaoClientID = null;
        String kakaoClientSecret = null;
        String kakaoSdkVersion = null;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
     * class initialization ensures only one instance.
     */
    private static class KakaoImplHolder {
        static final KakaoImplVer3 instance = new KakaoImplVer3();
    }

    /**
     * The only way to get an instance; every caller shares the same configuration cache.
     */
    public static KakaoImplVer3 getInstance() {
        return KakaoImplHolder.instance;
    }
}
