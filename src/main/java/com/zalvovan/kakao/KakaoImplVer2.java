/*
 * Adapts the Kakao v2 game SDK to the host's IChannel plug-in contract as one lazily created
 * instance, covering sign-in, automatic sign-in, sign-out, unlinking, profile and friend lookups,
 * messaging and story posting. Sign-in opens a Kakao session, fetches the user with requestMe,
 * signs the user up when needed, then stores the service user ID and access token through
 * ChannelDataManager under getName() before asking ChannelManager for player info. The fields
 * kakaoGameID, appBuddyList, buddyList and meResponseCallback are written by asynchronous SDK
 * callbacks and read by later calls such as setChannel and requestFriends. Results reach callers
 * only through listeners: code 0 on success, KAKAO_DOMAIN results carrying the SDK error code, or
 * one of the numeric codes used throughout.
 */
package com.zalvovan.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.InvitableFriendContext;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.SystemInfo;
import com.zalvovan.Configuration;
import com.zalvovan.Kakao;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance, so every caller shares the same fields and the state left
 * behind by earlier sign-in and friend calls.
 */
public class KakaoImplVer2 implements IChannel {
    private static final String TAG = "com.zalvovan.kakao.KakaoImplVer2";
    /**
     * Stored through KakaoDataManager by isNewVersion and sent with the version log, so changing
     * this string makes the next signIn or autoSignIn report a new version once.
     */
    private static final String VERSION = "1.1.1.4000.1";

    public static final String PREF_KEY = "channel.kakao";
    /**
     * A class name, not a package; Utils.containsClass probes it at run time so each SDK-dependent
     * entry point can return early when the Kakao SDK is not in the build.
     */
    private static final String PACKAGE_NAME = "com.kakao.auth.Session";
    /**
     * Manifest meta-data name that checkConfiguration reads from the application context; an empty
     * or missing value makes the configuration check fail.
     */
    private static final String KAKAO_APP_KEY = "com.kakao.sdk.AppKey";

    /**
     * Friends for whom the auth server returned a player ID; replaced as a whole by each
     * registered-friends lookup and handed to the caller by reference.
     */
    private List<Kakao.KakaoProfile> appBuddyList = new ArrayList<>();
    /**
     * Friends with no player ID on the auth server; the invitable-friends callback appends to this
     * same list, so after requestFriends it holds both groups.
     */
    private List<Kakao.KakaoProfile> buddyList = new ArrayList<>();

    /**
     * Numeric Kakao user ID (getId, not the service user ID) from the last successful profile
     * fetch; getChannelInfos sends it, so it is null until a sign-in or requestMyProfile has
     * succeeded.
     */
    private String kakaoGameID;

    /**
     * Held in a field so the session-opened callback and the sign-up callback in signIn both route
     * to the same profile handler; each signIn call replaces it.
     */
    private MeResponseCallback meResponseCallback;

    // ----------------------------------------------------------------------------------------------------
    // interface
    // ----------------------------------------------------------------------------------------------------
    public interface SignInCallback {
        /**
         * On success the ID is the service user ID as a string, which signIn stores as the
         * connected channel ID; every failure path passes null.
         */
        void onSignIn(Result result, String kakaoGameUserID);
    }


    public interface RequestPlayerIDFromKakaoID {
        /**
         * The two lists do not overlap: a friend goes to appBuddyList only when the auth server
         * mapped its ID to a player ID; on failure both lists are empty.
         */
        void onReceived(Result result, List<Kakao.KakaoProfile> appBuddyList, List<Kakao.KakaoProfile> buddyList);
    }

    public interface SignOutListener extends Kakao.ResponseListener {
        /**
         * Only the logout-complete path calls this, always with a success result.
         */
        void onSignOut(Result result);
    }

    // ----------------------------------------------------------------------------------------------------
    // override
    // ----------------------------------------------------------------------------------------------------
    private KakaoImplVer2() {
        // Private so the holder class is the only creator; logs the plug-in version once, when the
        // instance is first built.
        Log.i(TAG, "[Plug-in Version] Kakao_v2 : " + VERSION);
    }

    @Override
    public boolean checkConfiguration() {
        // Returns false without touching any Kakao class when the SDK is absent, so the later
        // checks never load SDK types.
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.i(TAG, "Not found Kakao v2 SDK");
            return false;
        }

        // An activity is needed only to reach an application context for the meta-data lookup;
        // without one the channel is reported as not configured.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        String kakaoAppKey = Utils.getMetaDataString(activity.getApplicationContext(), KAKAO_APP_KEY);

        com.zalvovan.Log.v(TAG, "kakaoAppKey " + kakaoAppKey);
        // TextUtils.isEmpty treats null and the empty string alike, so a missing meta-data entry
        // and a blank one both fail here.
        if (TextUtils.isEmpty(kakaoAppKey)) {
            com.zalvovan.Log.w(TAG, "com.kakao.sdk.AppKey" + "is null or empty");
            return false;
        }

        return true;
    }

    @Override
    public void initialize() {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.i(TAG, "Kakao SDK initialize failure: Not found Kakao v2 SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "Kakao SDK initialize failure: Activity is null");
            return;
        }

        // The context is fetched from ActivityManager on every call rather than captured now, so
        // the SDK always gets the current application context.
        final IApplicationConfig iApplicationConfig = new IApplicationConfig() {
            @Override
            public Context getApplicationContext() {
                com.zalvovan.Log.v(TAG, "getApplicationContext");
                return ActivityManager.getInstance().getApplicationContext();
            }
        };

        // A second initialize makes KakaoSDK.init throw AlreadyInitializedException; it is caught
        // and printed, so repeated initialization does not propagate an exception to the caller.
        try {
            KakaoSDK.init(new KakaoAdapter() {
                @Override
                public IApplicationConfig getApplicationConfig() {
                    return iApplicationConfig;
                }
            });
        } catch (KakaoSDK.AlreadyInitializedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void print() {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.i(TAG, "Not found Kakao v2 SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "Kakao v2 SDK print failure: Activity is null");
            return;
        }

        // SystemInfo is initialized with the activity before getKAHeader is read below.
        SystemInfo.initialize(activity);

        Log.i(TAG, "KaKao v2 SDK version ");
        Log.i(TAG, "" + SystemInfo.getKAHeader());
    }

    @Override
    public void onResume() {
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

    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {
        /* empty implement */
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ----------------------------------------------------------------------------------------------------
    // callback(public)
    // ----------------------------------------------------------------------------------------------------
    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        // Without the SDK the listener gets code 196611 and an empty player list, and no Kakao
        // class is touched.
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.e(TAG, "Kakao SDK not found");

            if (connectToChannelListener != null) {
                connectToChannelListener.onConnect(new Result(196611, "Kakao SDK not found"), new ArrayList<>());
            }
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();

        // log
        if (isNewVersion(context)) {
            KakaoLog.sendNewVersion("Kakao_v2", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        final Activity activity = ActivityManager.getInstance().getActivity();

        // Delegates to the private signIn, which drives session opening, profile fetch and, if
        // needed, sign-up before calling back here with the service user ID.
        this.signIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(Result result, String kakaoGameUserID) {
                // On success the service user ID and the current Kakao access token are stored
                // under getName() before the player lookup, so setChannel can later read both
                // back.
                if (true == result.isSuccess()) {
                    ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoGameUserID);
                    ChannelDataManager.setChannelToken(activity, getName(), getAccessToken());

                    // ChannelManager reports to connectToChannelListener itself, so this path does
                    // not call the listener directly.
                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), kakaoGameUserID, connectToChannelListener);
                } else if (connectToChannelListener != null) {
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                }
            }
        });
    }

    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.e(TAG, "Kakao SDK not found");

            // Without the SDK the listener gets code 196611 together with the channel name.
            if (null != channelSignInListener) {
                channelSignInListener.onChannelSignIn(new Result(196611, "Kakao SDK not found"), getName());
            }
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();

        // log
        if (isNewVersion(context)) {
            // Same once-per-version log as in signIn; whichever of the two runs first after a
            // version change sends it.
            KakaoLog.sendNewVersion("Kakao_v2", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        // Uses the private autoSignIn, which only queries an already open session and never opens
        // one or signs the user up.
        this.autoSignIn(new SignInCallback() {
            @Override
            public void onSignIn(Result result, String kakaoGameUserID) {
                if (true == result.isSuccess()) {
                    com.zalvovan.Log.d(TAG, "Kakao, autoSignIn is succeed.");
                } else {
                    com.zalvovan.Log.d(TAG, "Kakao, auto signIn is failed.");
                }
                // The result is passed on whether or not it succeeded; the service user ID is not
                // forwarded or stored on this path.
                if (null != channelSignInListener) {
                    channelSignInListener.onChannelSignIn(result, getName());
                }
            }
        });
    }

    @Override
    public void signOut(final Session.DisconnectFromChannelListener listener) {
        // Without the SDK the listener gets code 196611 and nothing stored is cleared.
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.e(TAG, "Kakao SDK not found");

            if (listener != null)
                listener.onDisconnect(new Result(196611, "Kakao SDK not found"));
            return;
        }

        // Stored ID and token are cleared before the logout request is sent, so they are gone even
        // when the logout callback never arrives.
        Context context = ActivityManager.getInstance().getApplicationContext();

        // remove connected channel ID
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        // remove channel token information
        ChannelDataManager.setChannelToken(context, getName(), null);

        this.signOut(new SignOutListener() {
            @Override
            public void onSignOut(Result result) {
                // The result forwarded here always comes from the logout-complete callback.
                if (listener != null)
                    listener.onDisconnect(result);
            }
        });
    }

    @Override
    public void setChannel(String playerID, String gameToken, String channelID, Session.ConnectToChannelListener connectToChannelListener) {
        // Reads back the channel token and connected channel ID that signIn stored, and combines
        // them with live session values for the auth server request.
        final Context context = ActivityManager.getInstance().getApplicationContext();

        // Set channel
        String channelToken = ChannelDataManager.getChannelToken(context, getName());
        String connectedChannelID = ChannelDataManager.getConnectedChannelID(context, getName());

        // If signIn has not stored them, the token and ID entries are null here.
        Map<String, String> infos = new HashMap<>();
        infos.put("channelAccessToken", channelToken);
        infos.put("kakao_user_id", connectedChannelID);
        // The keys added by getChannelInfos differ from the two above, so putAll adds entries
        // without replacing them.
        infos.putAll(getChannelInfos());

        // A transport success is not enough: the body's resultCode decides, with 200 mapped to
        // code 0 and anything else to 65538 with errorCode, resultCode and resultMessage in the
        // message.
        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultData) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);

                        // getInt and getString throw JSONException when a key is missing, so a
                        // body lacking any of these three keys ends in the catch with code 196613.
                        int resultCode = jsonObject.getInt("resultCode");
                        String resultMessage = jsonObject.getString("resultMessage");
                        int errorCode = jsonObject.getInt("errorCode");
                        if (200 == resultCode) {
                            result = new Result(0, "Success");
                        } else {
                            // For example a body with resultCode 400, errorCode 7 and
                            // resultMessage "bad" yields code 65538 with those three values in its
                            // message.
                            result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        result = new Result(196613, e.getMessage());
                    }
                }

                // On transport failure the network result is forwarded unchanged; every path ends
                // with an empty player list.
                connectToChannelListener.onConnect(result, new ArrayList<>());
            }
        };

        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        String androidID = Utils.getAndroidID(context);
        // The auth URL, game code, device key and Android ID come from session and configuration
        // singletons, and this.getCode() identifies the channel as code "2".
        ChannelNetwork.setChannel(infos, authUrl, this.getCode(), channelID, gameCode, playerID, deviceKey, gameToken, androidID, listener);
    }

    /**
     * Results with any other request code are ignored here and never reach the Kakao session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // request code of the Kakao login activity
        if (1 == requestCode)
            com.kakao.auth.Session.getCurrentSession().handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Fetches the current Kakao user, updates kakaoGameID as a side effect and reports a
     * KakaoProfile carrying the host's current player ID.
     */
    public void requestMyProfile(final Kakao.RequestMyProfileListener getUserCallback) {
        GameAPI.requestMe(new MeResponseCallback() {
            @Override
            public void onSuccess(UserProfile userProfile) {
                com.zalvovan.Log.d(TAG, "requestMyProfile onSuccess " + userProfile);

                // log
                KakaoLog.requestMyProfile(getCode());

                if (getUserCallback != null) {
                    if (userProfile == null) {
                        Result result = new Result(65538, "userProfile is null");
                        getUserCallback.onReceived(result, null);

                    } else {
                        // This overwrites the shared kakaoGameID, which setChannel later sends
                        // through getChannelInfos.
                        kakaoGameID = String.valueOf(userProfile.getId());//for game
                        com.zalvovan.Log.d(TAG, "kakaoGameID " + kakaoGameID);

                        Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile(userProfile);
                        // The player ID comes from the host session, not from Kakao, so it
                        // reflects whoever is signed into the host at callback time.
                        kakaoProfile.setPlayerID(SessionImpl.getInstance().getPlayerID());

                        Result result = new Result(0, "Success");
                        getUserCallback.onReceived(result, kakaoProfile);
                    }
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "requestMyProfile onSessionClosed " + errorResult);

                if (getUserCallback != null) {
                    // A closed session with no error object becomes code 65538; otherwise the SDK
                    // error code and message are carried in a KAKAO_DOMAIN result.
                    if (errorResult == null) {
                        Result result = new Result(65538, "onSessionClosed");
                        getUserCallback.onReceived(result, null);

                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        getUserCallback.onReceived(result, null);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "requestMyProfile onNotSignedUp");

                if (getUserCallback != null) {
                    Result result = new Result(65538, "onNotSignedUp");
                    getUserCallback.onReceived(result, null);
                }
            }
        });
    }

    /**
     * Chains two requests: the user profile first, then the KakaoTalk profile; the second runs
     * only when the first succeeded.
     */
    public void requestTalkProfile(final Kakao.RequestTalkProfileListener listener) {
        requestMyProfile(new Kakao.RequestMyProfileListener() {
            @Override
            public void onReceived(final Result result, final Kakao.KakaoProfile profile) {
                if (result.isSuccess()) {
                    // Every outcome of the talk request reports the original successful profile
                    // result; only onSuccess attaches a talk profile, the other paths set it to
                    // null.
                    GameAPI.requestTalkProfile(new TalkResponseCallback<KakaoTalkProfile>() {
                        @Override
                        public void onNotKakaoTalkUser() {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onNotKakaoTalkUser");

                            if (listener != null) {
                                profile.setKakaoTalkProfile(null);
                                listener.onReceived(result, profile);
                            }
                        }

                        @Override
                        public void onSessionClosed(com.kakao.network.ErrorResult errorResult) {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onSessionClosed " + errorResult);

                            if (listener != null) {
                                profile.setKakaoTalkProfile(null);
                                listener.onReceived(result, profile);
                            }
                        }

                        @Override
                        public void onNotSignedUp() {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onNotSignedUp");

                            if (listener != null) {
                                profile.setKakaoTalkProfile(null);
                                listener.onReceived(result, profile);
                            }
                        }

                        @Override
                        public void onSuccess(KakaoTalkProfile kakaoTalkProfile) {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onSuccess " + kakaoTalkProfile);

                            if (listener != null) {
                                profile.setKakaoTalkProfile(kakaoTalkProfile);
                                listener.onReceived(result, profile);
                            }
                        }
                    });
                } else {
                    // When the profile request failed the caller gets its failure result and an
                    // empty KakaoProfile rather than null.
                    if (listener != null)
                        listener.onReceived(result, new Kakao.KakaoProfile());
                }
            }
        });
    }

    /**
     * Runs up to three asynchronous steps in order: registered friends, an auth server lookup of
     * their player IDs, then invitable friends, reporting once at the end or at the first failure.
     */
    public void requestFriends(final Kakao.RequestFriendsListener requestFriendsListener) {
        // Every later step calls this listener without a null check, so a null listener stops the
        // method before any request is sent.
        if (requestFriendsListener == null) {
            com.zalvovan.Log.e(TAG, "requestFriendsListener is null");
            return;
        }

        // Final step, shared by both branches of the registered-friends callback; by the time it
        // runs appBuddyList and buddyList have been set by the earlier steps.
        final ResponseCallback<FriendsResponse> requestInvitableFriendsResponseCallback = new ResponseCallback<FriendsResponse>() {
            @Override
            public void onSuccess(final FriendsResponse friendsResponse) {
                com.zalvovan.Log.v(TAG, "GameAPI.requestInvitableFriends onSuccess " + friendsResponse);


                // A null response is treated as failure with code 65537 and two empty lists,
                // discarding the lists gathered earlier.
                if (friendsResponse == null) {
                    Result result = new Result(65537,
                            "GameAPI.requestInvitableFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());

                } else {
                    // Invitable friends are appended to the existing buddyList, so for example 3
                    // registered friends without player IDs plus 5 invitable friends give a
                    // buddyList of 8.
                    List<FriendInfo> friendInfoList = friendsResponse.getFriendInfoList();
                    for (FriendInfo friendInfo : friendInfoList) {
                        Kakao.KakaoProfile profile = new Kakao.KakaoProfile(friendInfo);
                        buddyList.add(profile);
                    }

                    // log
                    KakaoLog.requestFriends(getCode(), appBuddyList.size(), buddyList.size());

                    // The caller receives the field lists themselves, so a later requestFriends
                    // that replaces or extends the fields is not reflected in lists already handed
                    // out.
                    Result result = new Result(0, "Success");
                    requestFriendsListener.onReceived(result, appBuddyList, buddyList);
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.v(TAG, "GameAPI.requestInvitableFriends onFailure " + errorResult);


                // Both failure branches report two fresh empty lists, never the partially filled
                // fields.
                if (errorResult == null) {
                    Result result = new Result(65537,
                            "GameAPI.requestRegisteredFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                }
            }
        };


        // Middle step: receives the split from requestPlayerIDFromKakaoID, stores it in the fields
        // and only then asks for invitable friends, so the final callback appends to the new
        // buddyList.
        final RequestPlayerIDFromKakaoID requestPlayerIDFromKakaoID = new RequestPlayerIDFromKakaoID() {
            @Override
            public void onReceived(Result result, List<Kakao.KakaoProfile> appBuddyList, List<Kakao.KakaoProfile> buddyList) {
                // A failed player-ID lookup ends the chain here and the invitable-friends request
                // is never sent.
                if (!result.isSuccess()) {
                    requestFriendsListener.onReceived(result, appBuddyList, buddyList);
                    return;
                }

                KakaoImplVer2.this.appBuddyList = appBuddyList;
                KakaoImplVer2.this.buddyList = buddyList;


                GameAPI.requestInvitableFriends(requestInvitableFriendsResponseCallback,
                        InvitableFriendContext.createContext(0, 2000));
            }
        };

        // First step; the registered friends' IDs are what the auth server lookup needs.
        GameAPI.requestRegisteredFriends(new ResponseCallback<FriendsResponse>() {
            @Override
            public void onSuccess(final FriendsResponse friendsResponse) {
                com.zalvovan.Log.v(TAG, "GameAPI.requestRegisteredFriends onSuccess " + friendsResponse);

                if (friendsResponse == null) {
                    Result result = new Result(65537,
                            "GameAPI.requestRegisteredFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());

                } else {

                    List<FriendInfo> friendInfoList = friendsResponse.getFriendInfoList();
                    // A null or empty friend list skips the auth server call, since there would be
                    // no IDs to send.
                    if (friendInfoList != null && friendInfoList.size() > 0) {
                        KakaoImplVer2.this.requestPlayerIDFromKakaoID(friendInfoList, requestPlayerIDFromKakaoID);
                    } else {
                        // Both fields are reset so the invitable friends are not appended to lists
                        // left over from an earlier call.
                        appBuddyList = new ArrayList<>();
                        buddyList = new ArrayList<>();

                        GameAPI.requestInvitableFriends(requestInvitableFriendsResponseCallback,
                                InvitableFriendContext.createContext(0, 2000));
                    }
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "GameAPI.requestRegisteredFriends onFailure " + errorResult);

                // Same failure mapping as the other steps: code 65537 without an error object,
                // otherwise a KAKAO_DOMAIN result.
                if (errorResult == null) {
                    Result result = new Result(65537,
                            "GameAPI.requestRegisteredFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                }
            }
        }, RegisteredFriendContext.createContext(0, 2000));

    }

    /**
     * Sends to one friend through the KakaoTalk game API, choosing the request type from the
     * friend's registration state and whether an image was given.
     */
    public void sendMessage(final Kakao.KakaoProfile receiver, String message, Bitmap bitmap, final Map<String, String> executionParams, final Kakao.SendMessageListener sendMessageCallback) {
        if (receiver == null) {
            com.zalvovan.Log.e(TAG, "receiver is null");
            if (sendMessageCallback != null) {
                sendMessageCallback.onSend(new Result(196610, "receiver is null"));
            }
            return;
        }

        // The FriendInfo inside the profile is what the SDK needs; a profile not built from a
        // FriendInfo fails here with code 196610.
        FriendInfo friendInfo = receiver.getFriendInfo();
        if (friendInfo == null) {
            com.zalvovan.Log.e(TAG, "kakaoProfile is modified? friendInfo is null");
            if (sendMessageCallback != null) {
                sendMessageCallback.onSend(new Result(196610, "kakaoProfile is modified? friendInfo is null"));
            }
            return;
        }


        // All failure callbacks map to 65538 or to a KAKAO_DOMAIN result when an error object
        // exists; only onSuccess logs the send and reports code 0.
        TalkResponseCallback<Boolean> talkResponseCallback = new TalkResponseCallback<Boolean>() {
            @Override
            public void onNotKakaoTalkUser() {
                com.zalvovan.Log.e(TAG, "talkResponseCallback onNotKakaoTalkUser");

                if (sendMessageCallback != null) {
                    sendMessageCallback.onSend(new Result(65538, "onNotKakaoTalkUser"));
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "talkResponseCallback onFailure " + errorResult);
                if (sendMessageCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(65538, "onFailure");
                        sendMessageCallback.onSend(result);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        sendMessageCallback.onSend(result);
                    }
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "talkResponseCallback onSessionClosed " + errorResult);

                if (sendMessageCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(65538, "onSessionClosed");
                        sendMessageCallback.onSend(result);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        sendMessageCallback.onSend(result);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.e(TAG, "talkResponseCallback onNotSignedUp");

                if (sendMessageCallback != null) {
                    Result result = new Result(65538, "onNotSignedUp");
                    sendMessageCallback.onSend(result);
                }
            }

            @Override
            public void onSuccess(Boolean jsonObject) {
                com.zalvovan.Log.v(TAG, "talkResponseCallback onSuccess " + jsonObject);

                // The send is logged with the receiver's Kakao ID before the caller is told, and
                // only on success.
                KakaoLog.sendMessage(getCode(), receiver.getKakaoID());
                if (sendMessageCallback != null) {
                    Result result = new Result(0, "Success");
                    sendMessageCallback.onSend(result);
                }
            }
        };

        // A registered friend gets a game message, or an image message when bitmap is non-null; an
        // unregistered friend always gets an invite, and bitmap is then ignored.
        boolean isAppRegistered = friendInfo.isAppRegistered();
        if (isAppRegistered) {
            if (null == bitmap) {
                com.zalvovan.Log.v(TAG, "GameAPI.requestSendGameMessage");
                GameAPI.requestSendGameMessage(talkResponseCallback, friendInfo, message, executionParams);
            } else {
                com.zalvovan.Log.v(TAG, "GameAPI.requestSendImageMessage");
                GameAPI.requestSendImageMessage(talkResponseCallback, friendInfo, message, executionParams, bitmap);
            }
        } else {
            com.zalvovan.Log.v(TAG, "GameAPI.requestSendInviteMessage");
            GameAPI.requestSendInviteMessage(talkResponseCallback, friendInfo, message, executionParams);
        }
    }

    /**
     * Posts to KakaoStory through the game API and reports code 0, 65538 or a KAKAO_DOMAIN result
     * through the listener.
     */
    public void postStory(String body, String appURL, final Kakao.PostStoryListener postStoryListener) {
        String urlInfo;
        // A null appURL is replaced so the SDK request never receives null for the URL.
        if (null == appURL) {
            urlInfo = new String();
        } else {
            urlInfo = appURL;
        }

        GameAPI.requestPostStory(new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean jsonObject) {
                com.zalvovan.Log.v(TAG, "requestPostStory onSuccess" + jsonObject);

                // log
                KakaoLog.postStory(getCode());
                // The post is logged before the listener check, so it is recorded even when no
                // listener was given.
                if (postStoryListener != null) {
                    Result result = new Result(0, "Success");
                    postStoryListener.onPost(result);
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "requestPostStory onFailure" + errorResult);
                if (postStoryListener != null) {
                    if (errorResult == null) {
                        Result result = new Result(65538, "onFailure");
                        postStoryListener.onPost(result);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        postStoryListener.onPost(result);
                    }
                }
            }
        }, body, urlInfo);
    }

    /**
     * Unlinks the Kakao account from the app; only success clears the stored channel ID and token,
     * failures leave them in place.
     */
    public void unregister(final Context context, final Kakao.UnregisterListener unregisterCallback) {
        GameAPI.requestUnlink(new UnLinkResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "unregister onSessionClosed" + errorResult);
                if (unregisterCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(65538, "onSessionClosed");
                        unregisterCallback.onUnregister(result);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        unregisterCallback.onUnregister(result);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.e(TAG, "unregister onNotSignedUp");

                if (unregisterCallback != null) {
                    // Not being signed up is reported as failure with code 65538, and stored data
                    // is kept.
                    Result result = new Result(65538, "onNotSignedUp");
                    unregisterCallback.onUnregister(result);
                }
            }

            @Override
            public void onSuccess(Long userId) {
                com.zalvovan.Log.v(TAG, "unregister onSuccess" + userId);

                // kakao unregister deletes connected channel ID and channel token
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);

                if (unregisterCallback != null) {
                    Result result = new Result(0, "Success");
                    unregisterCallback.onUnregister(result);
                }
            }
        });
    }


    // ----------------------------------------------------------------------------------------------------
    // method(public)
    // ----------------------------------------------------------------------------------------------------
    @Override
    public String getCode() {
        // Channel code sent as the login type to the auth server and passed to every KakaoLog
        // call.
        return "2";
    }

    @Override
    public String getIdKey() {
        // JSON key under which the auth server returns each friend's Kakao ID in the players array
        // read by requestPlayerIDFromKakaoID.
        return "kakaoTalkKey";
    }

    @Override
    public String getName() {
        // Key under which ChannelDataManager stores the connected ID and token, and the name
        // reported to sign-in listeners.
        return "Kakao";
    }

    @Override
    public boolean provideOption() {
        return false;
    }

    @Override
    public boolean provideCancelOption() {
        return false;
    }

    /**
     * Read from the current Kakao session at call time; signIn stores it right after a successful
     * sign-in and getChannelInfos sends it to the auth server.
     */
    public String getAccessToken() {
        return com.kakao.auth.Session.getCurrentSession().getAccessToken();
    }

    public String getRefreshToken() {
        return com.kakao.auth.Session.getCurrentSession().getRefreshToken();
    }

    // ----------------------------------------------------------------------------------------------------
    // method(private)
    // ----------------------------------------------------------------------------------------------------
    boolean isNewVersion(Context context) {
        // Returns true once per version change: it saves VERSION as soon as the stored value
        // differs, so the next call with the same VERSION returns false.
        String prevVersion = KakaoDataManager.getVersion(context);
        if (!prevVersion.equals(VERSION)) {
            KakaoDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    /**
     * Registers a session callback, then opens the session through KakaoTalk; the session callback
     * fetches the profile, and an unregistered user is signed up and fetched again.
     */
    private void signIn(Activity activity, final SignInCallback signInCallback) {
        // Used only for sign-up: on success it repeats the profile request through the
        // meResponseCallback field, and its failures map to 65538 or a KAKAO_DOMAIN result.
        final ApiResponseCallback<Long> apiResponseCallback = new ApiResponseCallback<Long>() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "autoSignIn onSessionClosed" + errorResult);

                if (signInCallback != null) {
                    Result result = new Result(65538, "onSessionClosed");
                    signInCallback.onSignIn(result, null);
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "autoSignIn onNotSignedUp");

                if (signInCallback != null) {
                    Result result = new Result(65538, "onNotSignedUp");
                    signInCallback.onSignIn(result, null);
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "autoSignIn onFailure" + errorResult);

                if (signInCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(65538, "onSessionClosed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        signInCallback.onSignIn(result, null);
                    }
                }
            }

            @Override
            public void onSuccess(Long result) {
                com.zalvovan.Log.v(TAG, "autoSignIn onSuccess" + result);
                // The field is read when sign-up completes, which is after the assignment below,
                // so it points at this call's handler.
                GameAPI.requestMe(meResponseCallback);
            }
        };

        // Must be assigned before the session is opened at the end of this method, because both
        // callbacks read the field rather than a local.
        meResponseCallback = new MeResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "requestMyProfile onSessionClosed" + errorResult);

                if (signInCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(65538, "onSessionClosed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        signInCallback.onSignIn(result, null);
                    }
                }
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                com.zalvovan.Log.d(TAG, "signIn onSuccess " + userProfile);

                if (signInCallback != null) {
                    if (userProfile == null) {
                        Result result = new Result(65538, "userProfile is null");
                        signInCallback.onSignIn(result, null);
                    } else {
                        kakaoGameID = String.valueOf(userProfile.getId());//for game
                        com.zalvovan.Log.d(TAG, "kakaoGameID " + kakaoGameID);

                        // The service user ID, not getId, is what the caller stores as the
                        // connected channel ID and sends to the auth server.
                        String servicekakaoGameID = String.valueOf(userProfile.getServiceUserId());//to set channel information
                        Result result = new Result(0, "Success");
                        signInCallback.onSignIn(result, servicekakaoGameID);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "requestMyProfile onNotSignedUp");

                // Instead of failing, an unregistered user is signed up; apiResponseCallback then
                // requests the profile again through meResponseCallback.
                GameAPI.requestSignUp(apiResponseCallback, null);
            }
        };

        // Each callback removes itself first, so it fires only for this sign-in and does not stay
        // registered for later session changes.
        ISessionCallback sessionCallback = new ISessionCallback() {
            @Override
            public void onSessionOpened() {
                com.zalvovan.Log.d(TAG, "signIn onSessionOpened");

                com.kakao.auth.Session.getCurrentSession().removeCallback(this);

                GameAPI.requestMe(meResponseCallback);
            }

            @Override
            public void onSessionOpenFailed(KakaoException e) {
                com.zalvovan.Log.d(TAG, "signIn onSessionOpenFailed" + e);

                com.kakao.auth.Session.getCurrentSession().removeCallback(this);

                if (signInCallback != null) {
                    if (e == null) {
                        Result result = new Result(65538, "onSessionOpenFailed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        // A user-cancelled login gets code 131073 with the exception message;
                        // other open failures get 65538 with the error type name.
                        if (e.isCancledOperation()) {
                            Result result = new Result(131073, e.getMessage());
                            signInCallback.onSignIn(result, null);
                        } else {
                            Result result = new Result(65538, e.getErrorType().toString());
                            signInCallback.onSignIn(result, null);
                        }
                    }
                }
            }
        };

        // The callback is added before open so an immediate session result is not missed.
        com.kakao.auth.Session.getCurrentSession().addCallback(sessionCallback);
        com.kakao.auth.Session.getCurrentSession().open(AuthType.KAKAO_TALK, activity);
    }

    /**
     * Checks an existing session by requesting the profile; on success it reports the service user
     * ID the same way signIn does.
     */
    private void autoSignIn(final SignInCallback signInCallback) {
        GameAPI.requestMe(new MeResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "autoSignIn onSessionClosed " + errorResult);
                if (signInCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(65538, "onSessionClosed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        signInCallback.onSignIn(result, null);
                    }
                }
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                com.zalvovan.Log.d(TAG, "autoSignIn onSuccess " + userProfile);

                if (signInCallback != null) {
                    if (userProfile == null) {
                        Result result = new Result(65538, "userProfile is null");
                        signInCallback.onSignIn(result, null);
                    } else {
                        kakaoGameID = String.valueOf(userProfile.getId());//for game
                        com.zalvovan.Log.d(TAG, "kakaoGameID " + kakaoGameID);

                        // service user ID is used to set channel information
                        String servicekakaoGameID = String.valueOf(userProfile.getServiceUserId());
                        Result result = new Result(0, "Success");
                        signInCallback.onSignIn(result, servicekakaoGameID);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "autoSignIn onNotSignedUp");

                // Unlike signIn, an unregistered user is not signed up here and the call simply
                // fails with code 65538.
                if (signInCallback != null) {
                    Result result = new Result(65538, "onNotSignedUp");
                    signInCallback.onSignIn(result, null);
                }
            }
        });
    }

    /**
     * Only onCompleteLogout is handled, and it always reports code 0.
     */
    private void signOut(final SignOutListener signOutCallback) {
        GameAPI.requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                com.zalvovan.Log.v(TAG, "GameAPI.requestLogout. onCompleteLogout");

                if (null != signOutCallback) {
                    Result result = new Result(0, "Success");
                    signOutCallback.onSignOut(result);
                }
            }
        });
    }

    // ----------------------------------------------------------------------------------------------------
    private void requestPlayerIDFromKakaoID(final List<FriendInfo> friendInfoList, final RequestPlayerIDFromKakaoID requestPlayerIDFromKakaoID) {
        // Sends the friends' service user IDs to the auth server and splits the friends by whether
        // the server returned a player ID for them.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        ActivityManager.getInstance().getActivity();

        String authServerURL = sessionImpl.getUrl("authUrl");
        sessionImpl.getDeviceKey();
        String playerID = sessionImpl.getPlayerID();
        String loginType = getCode();
        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        String gameToken = sessionImpl.getGameToken();


        // IDs are sent as strings in friendInfoList order, one per friend, with duplicates kept.
        List<String> kakaoIDs = new ArrayList<>();
        for (FriendInfo friendInfo : friendInfoList) {
            String kakaoID = String.valueOf(friendInfo.getServiceUserId());
            kakaoIDs.add(kakaoID);
        }

        ChannelNetwork.profiles(authServerURL, playerID, loginType, gameCode, kakaoIDs, gameToken, new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String resultData) {
                        // A transport failure ends the chain with the network result and two empty
                        // lists.
                        if (!result.isSuccess()) {
                            requestPlayerIDFromKakaoID.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                            return;
                        }

                        try {
                            JSONObject resultDataObject = new JSONObject(resultData);
                            int resultCode = resultDataObject.getInt("resultCode");

                            // Any resultCode other than 200 becomes code 65538 with the code in
                            // the message, for example "resultCode : 500".
                            if (200 != resultCode) {
                                Result errorResult = new Result(65538, "resultCode : " + resultCode);

                                requestPlayerIDFromKakaoID.onReceived(errorResult, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                                return;
                            }

                            // A missing resultData object or players array throws JSONException
                            // and ends in the catch with code 196613.
                            JSONObject resultDataDataObject = resultDataObject.getJSONObject("resultData");

                            JSONArray jsonArray = resultDataDataObject.getJSONArray("players");

                            // Maps Kakao ID to player ID; entries with an empty player ID or Kakao
                            // ID are skipped, and a repeated Kakao ID keeps the last player ID
                            // seen.
                            Map<String, String> playerIDMap = new HashMap<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                String playerID = obj.optString("playerId");
                                String kakaoID = obj.optString(getIdKey());
                                if (!TextUtils.isEmpty(playerID) && !TextUtils.isEmpty(kakaoID)) {
                                    playerIDMap.put(kakaoID, playerID);
                                }
                            }

                            // Every friend lands in exactly one list, matched by the profile's
                            // getKakaoID string against the keys read with getIdKey.
                            List<Kakao.KakaoProfile> appBuddyList = new ArrayList<>();
                            List<Kakao.KakaoProfile> buddyList = new ArrayList<>();
                            for (FriendInfo fi : friendInfoList) {
                                Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile(fi);
                                String kakaoID = kakaoProfile.getKakaoID();
                                // For example friends 11, 22 and 33 with a server reply mapping
                                // only 22 to P2 give appBuddyList [22 with player ID P2] and
                                // buddyList [11, 33].
                                if (playerIDMap.containsKey(kakaoID)) {
                                    kakaoProfile.setPlayerID(playerIDMap.get(kakaoID));

                                    appBuddyList.add(kakaoProfile);
                                } else {
                                    buddyList.add(kakaoProfile);
                                }
                            }

                            Result successResult = new Result(0, "Success");
                            requestPlayerIDFromKakaoID.onReceived(successResult, appBuddyList, buddyList);
                        } catch (JSONException e) {
                            e.printStackTrace();

                            // Any parse failure is reported as code 196613 with empty lists, even
                            // when the response held some valid entries.
                            Result errorResult = new Result(196613, "No players data");
                            requestPlayerIDFromKakaoID.onReceived(errorResult, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                        }
                    }
                }
        );
    }

    /**
     * Adds the access token and kakaoGameID for setChannel; kakaoGameID is null until a profile
     * fetch has succeeded.
     */
    private Map<String, String> getChannelInfos() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("kakao_access_token", getAccessToken());
        hashMap.put("kakao_game_user_id", kakaoGameID);
        hashMap.put("kakao_client_id", "kakao_client_id");
        hashMap.put("kakao_sdkver", "kakao_sdkver");
        return hashMap;
    }

    // ----------------------------------------------------------------------------------------------------
    // static method
    // ----------------------------------------------------------------------------------------------------
    public static KakaoImplVer2 getInstance() {
        // The holder class is initialized on the first call here, so the single instance is built
        // lazily and only once.
        return KakaoImplHolder.instance;
    }

    /**
     * Class initialization runs once per class loader, which is what keeps the instance unique
     * without explicit locking.
     */
    private static class KakaoImplHolder {
        static final KakaoImplVer2 instance = new KakaoImplVer2();
    }
}
