/*
 * Bridges native game code to the com.zalvovan session SDK. Each J-prefixed static method posts
 * work to the UI thread and checks that an activity or session exists. It then calls the SDK and
 * posts the answer to the rendering thread, where a native method receives it. Asynchronous SDK
 * results arrive through the static listener fields, which also hop to the rendering thread and
 * serialize the result with Gson into JSON; native code gets that string, its length and a success
 * flag. JcreateSession has to run first, because it stores the session that every other entry
 * point fetches through getSession.
 */
package kr.co.seltetro.utils.netmarbles;

import android.util.Log;

import com.google.gson.Gson;
import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Facebook;
import com.zalvovan.Result;
import com.zalvovan.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so the bridge holds one set of listeners and one connect-option map per
 * process. A method that fails its session check returns without calling any native method, so the
 * native caller gets no reply for that request.
 */
public class N2ZalvovanSSession {
    public static native void nativeCreateSession(boolean success);
    /**
     * The (value, length) pairs carry a Gson JSON string and value.length(). That length counts
     * UTF-16 chars, so it equals a byte count only when the text is ASCII.
     */
    public static native void nativeChannelSignIn(boolean success, String value, int length);
    /**
     * signInDetailCode is Result.getDetailCode() passed as its own argument, so native code can
     * branch on it without parsing the JSON.
     */
    public static native void nativeSignIn(boolean success, int signInDetailCode, String value, int length);
    public static native void nativeConnectToChannel(boolean success, String value, int length);
    public static native void nativeDisconnectFromChannel(boolean success, String value, int length);
    public static native void nativeSelectChannelConnectOptionListener(boolean success, String value, int length);

    // 게임 토큰, 유저 정보 반환을 위해 사용.
    public static native void nativeGetPlayerId(String stringInfo, int stringLength);
    public static native void nativeGetGameToken(String stringInfo, int stringLength);
    public static native void nativeGetChannelId(String stringInfo, int stringLength);

    // 유저의 나라, 가입한 나라, 아이피 등을 반환하기 위해 사용.
    public static native void nativeGetCountryCode(String countryCode, int length);
    public static native void nativeGetJoinedCountryCode(String joinedCountryCode, int length);
    public static native void nativeGetIPAddress(String ipAddress, int length);
    public static native void nativeResetSession();

    // AES128 데이터를 위해 해당 함수를 사용.
    public static native void nativeGetAES128Encrypt(String value, int length);
    public static native void nativeGetAES128Decrypt(String value, int length);
    /**
     * cipherType is the integer produced by convertCipherTypeToInt (0, 1 or -1), not the SDK enum,
     * followed by the key and initial vector strings with their char counts.
     */
    public static native void nativeGetCipherInfo(int cipherType, String secretKey, int secretKeyLength, String aesInitialVector, int aesInitialVectorLength);
    public static native void nativeGetRegion(String region, int length);
    public static native void nativeIssueOTP(boolean success, String OTP, int length);
    public static native void nativeRequestOTPInfo(boolean success, String OTPInfo, int length);
    public static native void nativeCopyPlayerIDWithOTP(boolean success, String restrictOTPInput, int length);
    /**
     * Read only in JconnectToChannel and written only through setLoginCalled, both on the UI
     * thread; while true, connect requests are dropped without any native callback.
     */
    private static boolean mIsLoginCalled = false;   // Login이 진행중일 때 채널 연결 요청을 막기 위해
    private static boolean mIsConnectToChannel = false;

    /**
     * Gson turns this into an object keyed result and channel; by Gson's default a null channel is
     * omitted rather than written as null.
     */
    public static class N2ResultAndChannel{
        public Result result;
        public String channel;
    }
    /**
     * Shared payload of the sign-in and connect callbacks. Gson writes the Integer keys of
     * connectOptions as JSON strings such as "0" and "2", and the native side sends those indices
     * back through JselectChannelConnectOption(int).
     */
    public static class N2ResultAndChannelConnectOption{
        public Result result;
        public HashMap<Integer, Session.ChannelConnectOption> connectOptions;
        public HashMap<String, String> channelIds;
    }


    /**
     * Groups the three values onIssue delivers so they reach native code as one JSON object whose
     * keys are these field names.
     */
    public static class N2IssueOTP {
        public Result result;
        public String OTP;
        public List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList;
    }

    /**
     * Wraps the two objects delivered by onReceived so nativeRequestOTPInfo gets them in one JSON
     * string.
     */
    public static class N2RequestOTPInfo {
        public Result result;
        public Session.OTPInfo OTPInfo;
        public Session.RestrictOTPInput restrictOTPInput;
    }

    /**
     * Wraps the restrictOTPInput delivered by onCopy together with its result for
     * nativeCopyPlayerIDWithOTP.
     */
    public static class N2CopyPlayerIDWithOTP {
        public Result result;
        public Session.RestrictOTPInput restrictOTPInput;
    }

    /**
     * Keyed by each option's position in the latest onConnect list. setConnectOptions rebuilds it,
     * onSelect empties it, and JselectChannelConnectOption(int) reads it. The field is never
     * reassigned, so the JSON payloads and the lookups always refer to this one map instance.
     */
    private static HashMap<Integer, Session.ChannelConnectOption> mConnectOptions = new HashMap<Integer, Session.ChannelConnectOption>();
    /**
     * Integer cipher codes that cross the native boundary: 0 and 1 map to SDK cipher types, and -1
     * marks a type the converters do not recognize.
     */
    private static int CipherTypeRC4_40 = 0;
    private static int CipherTypeAES_128_CBC = 1;
    private static int CipherTypeNone     = -1;

    /**
     * Creates the SDK session from the current activity. The session is stored with setSession
     * only when creation succeeds, but nativeCreateSession is told the outcome either way.
     */
    public static void JcreateSession(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // checkActivity is the guard here rather than checkSession, because no session
                // exists yet; when it fails, nativeCreateSession is never called.
                if(!N2ZalvovanSCommon.getInstance().checkActivity()){
                    return;
                }
                final boolean isCreateSession = Session.createSession(N2ZalvovanSCommon.getInstance().getActivity());
                if(isCreateSession) {
                    N2ZalvovanSCommon.getInstance().setSession(Session.getInstance());
                }

                // The boolean is captured as a final on the UI thread and delivered on the
                // rendering thread, the thread every native callback in this class uses.
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeCreateSession(isCreateSession);
                    }
                });
            }
        });
    }
    /**
     * Registered by JSignIn just before signIn starts. The SDK callback is moved to the rendering
     * thread, where the result and channel are serialized together for nativeChannelSignIn.
     */
    public static Session.ChannelSignInListener  mChannelSignInListener = new Session.ChannelSignInListener() {
        @Override
        public void onChannelSignIn(Result result, String channel) {
            final Result fresult = result;
            final String fchannel= channel;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2ResultAndChannel resultAndData = new N2ResultAndChannel();
                    resultAndData.result = fresult;
                    resultAndData.channel = fchannel;
                    Gson gson = new Gson();
                    String value = gson.toJson(resultAndData);

                    // value.toString() returns the same string, so the length argument is simply
                    // the JSON's char count.
                    nativeChannelSignIn(fresult.isSuccess(), value.toString(), value.toString().length());
                }
            });
        }
    };
    public static void setChannelSignListener(){
        N2ZalvovanSCommon.getInstance().getSession().setChannelSignInListener(mChannelSignInListener);
    }

    /**
     * Installs the channel sign-in listener before calling signIn, so channel sign-in events
     * raised during sign-in already have a receiver; the sign-in outcome itself arrives later in
     * mSignInListener.
     */
    public static void JSignIn(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()){
                    return;
                }
                setChannelSignListener();
                N2ZalvovanSCommon.getInstance().getSession().signIn(mSignInListener);
            }
        });
    }

    /**
     * Has three outcomes. If the session already has an ID for channelName, it answers at once
     * with a synthetic result. If mIsLoginCalled is set, it drops the request with no callback.
     * Otherwise it asks the SDK to connect, and mConnectToChannelListener reports later.
     */
    public static void JconnectToChannel(final String channelName){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()){
                    return;
                }
                String channelID = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channelName);
                // Both null and "" count as not linked; for example, getChannelID returning ""
                // falls through to the flag check and the real connect path.
                if ((null != channelID) && !channelID.isEmpty()){
                    // Already Login
                    // 바로 cbconnecToChannel을 호출한다.
                    N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                        @Override
                        public void run() {
                            // A Result with code 0 and a fixed message is built locally instead of
                            // coming from the SDK. The JSON sent with it carries whatever
                            // mConnectOptions still holds from an earlier connect, possibly an
                            // empty map.
                            Result result = new Result("KAKAO_DOMAIN", 0, "You are already logged in");
                            cbConnectToChannel(result);
                        }
                    });
                    return;
                }

                // Checked only after the already-linked case, so a channel that is already linked
                // still gets an immediate answer even while sign-in is flagged as running.
                if(true == mIsLoginCalled){
                    return;
                }
                else{
                    mIsConnectToChannel = true;

                    // The match is a case-sensitive equals on the channel name. The read
                    // permissions are registered before connectToChannel is called, so the connect
                    // that follows starts with them already added.
                    if(channelName.equals("Facebook")){
                        List<String> readPermissions = new ArrayList<String>();
                        readPermissions.add("email");
                        readPermissions.add("public_profile");
                        readPermissions.add("user_friends");
                        Facebook.addPermissions(readPermissions);
                    }

                    N2ZalvovanSCommon.getInstance().getSession().connectToChannel(channelName, mConnectToChannelListener);
                }
            }
        });
    }

    /**
     * The outcome arrives in mDisconnectFromChannelListener; if the session check fails,
     * nativeDisconnectFromChannel is never called.
     */
    public static void JdisconnectFromChannel(final String channelName){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()){
                    return;
                }
                N2ZalvovanSCommon.getInstance().getSession().disconnectFromChannel(channelName, mDisconnectFromChannelListener);
            }
        });
    }

    /**
     * index is a key from the connectOptions JSON last sent to native code and is looked up in
     * mConnectOptions. A key that was never stored, or any key after onSelect has cleared the map,
     * is ignored with no callback. For example, options [A, null, C] store only keys 0 and 2, so
     * index 1 does nothing.
     */
    public static void JselectChannelConnectOption(final int index){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                if (null == mConnectOptions) {
                    return;
                }
                final Session.ChannelConnectOption connectOption = mConnectOptions.get(index);
                if (null != connectOption) {
                    N2ZalvovanSCommon.getInstance().getSession().selectChannelConnectOption(connectOption, mSelectChannelConnectOptionListener);
                }
            }
        });
    }

    /**
     * Takes the option object directly and so bypasses mConnectOptions; a null option is ignored
     * without a callback, and the result goes to mSelectChannelConnectOptionListener like the
     * index form.
     */
    public static void JselectChannelConnectOption(final Session.ChannelConnectOption connectOption){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                if (null == connectOption) {
                    return;
                }
                N2ZalvovanSCommon.getInstance().getSession().selectChannelConnectOption(connectOption, mSelectChannelConnectOptionListener);
            }
        });
    }

    /**
     * Reads the player ID on the UI thread and passes it to native code on the rendering thread. A
     * null ID is sent as "" with length 0, so native code cannot tell a missing ID from an empty
     * one.
     */
    public static void JgetPlayerId(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()){
                    return;
                }
                final String playerId = N2ZalvovanSCommon.getInstance().getSession().getPlayerID();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.wtf("LoginLog", "ZalvovanPlayerID : " + playerId);
                        if (null == playerId) {
                            nativeGetPlayerId("", 0);
                        }
                        else{
                            nativeGetPlayerId(playerId, playerId.length());
                            Log.d("PLAYER ID", playerId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same null-to-empty rule as JgetPlayerId; the log line records only whether a
     * token arrived, never its text.
     */
    public static void JgetGameToken(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String gameToken = N2ZalvovanSCommon.getInstance().getSession().getGameToken();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        // The token value is replaced by "received" in the log line.
                        Log.wtf("LoginLog", "ZalvovanToken : " + ((null == gameToken) ? "null" : "received"));
                        if (null == gameToken) {
                            nativeGetGameToken("", 0);
                        }
                        else{
                            nativeGetGameToken(gameToken, gameToken.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * channelName is passed to getChannelID as given; a null ID reaches native code as "" with
     * length 0.
     */
    public static void JgetChannelId(final String channelName){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String channelId = N2ZalvovanSCommon.getInstance().getSession().getChannelID(channelName);
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.wtf("LoginLog", "ZalvovanChannelID : " + channelId);
                        if (null == channelId) {
                            nativeGetChannelId("", 0);
                        }
                        else{
                            nativeGetChannelId(channelId, channelId.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Encrypts with the session's AES-128-CBC cipher data. When the session has no such cipher
     * data, no native callback is made at all. A null result from encrypt is still reported, as ""
     * with length 0.
     */
    public static void JgetAES128Encrypt(final String plain){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final Cipher cipherData = N2ZalvovanSCommon.getInstance().getSession().getCipherData(CipherType.AES_128_CBC);
                if (null != cipherData) {
                    final String encrypt = cipherData.encrypt(plain);
                    N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null == encrypt) {
                                nativeGetAES128Encrypt("", 0);
                            }
                            else{
                                nativeGetAES128Encrypt(encrypt, encrypt.length());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirror of JgetAES128Encrypt for decryption: missing cipher data means no callback, and a
     * null plaintext is sent as "".
     */
    public static void JgetAES128Decrypt(final String cipher){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final Cipher cipherData = N2ZalvovanSCommon.getInstance().getSession().getCipherData(CipherType.AES_128_CBC);
                if (null != cipherData) {
                    final String decrypt = cipherData.decrypt(cipher);
                    N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null == decrypt) {
                                nativeGetAES128Decrypt("", 0);
                            }
                            else{
                                nativeGetAES128Decrypt(decrypt, decrypt.length());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Matches on getValue() strings rather than enum identity. RC4_40 gives 0, AES_128_CBC gives
     * 1, and any other type gives -1.
     */
    public static int convertCipherTypeToInt(CipherType cipherType){
        int retCipherType = CipherTypeNone;
        if(CipherType.RC4_40.getValue().equals(cipherType.getValue())){
            retCipherType = CipherTypeRC4_40;
        }
        else if(CipherType.AES_128_CBC.getValue().equals(cipherType.getValue())){
            retCipherType = CipherTypeAES_128_CBC;
        }
        return retCipherType;
    }

    /**
     * Inverse of convertCipherTypeToInt: 0 gives RC4_40 and 1 gives AES_128_CBC. Any other value,
     * such as -1 or 2, gives null, which JgetCipherInfo treats as a request to ignore.
     */
    public static CipherType convertIntToCipherType(int value){
        if(CipherTypeRC4_40 == value){
            return CipherType.RC4_40;
        }
        if(CipherTypeAES_128_CBC == value){
            return CipherType.AES_128_CBC;
        }
        return null;
    }

    /**
     * Turns the integer code into a CipherType and fetches the session's cipher data for it. The
     * type reported back is converted from what the cipher data says, not echoed from the request.
     * An unknown code or missing cipher data produces no callback.
     */
    public static void JgetCipherInfo(final int type){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                CipherType cipherType = convertIntToCipherType(type);
                if(null != cipherType) {
                    final Cipher cipherData = N2ZalvovanSCommon.getInstance().getSession().getCipherData(cipherType);
                    if (null != cipherData) {
                        // The type, key and initial vector are all read on the UI thread and
                        // captured as finals, so the rendering-thread task does not touch the
                        // session.
                        final int iCipherType = convertCipherTypeToInt(cipherData.getCipherType());
                        final String secretKey = cipherData.getSecretKey();
                        final String aesInitialVector = cipherData.getAESInitialVector();

                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeGetCipherInfo(iCipherType, secretKey, secretKey.length(), aesInitialVector, aesInitialVector.length());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same pattern as JgetPlayerId: the value is read on the UI thread, and a null code is sent as
     * "" with length 0.
     */
    public static void JgetCountryCode(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String countryCode = N2ZalvovanSCommon.getInstance().getSession().getCountryCode();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == countryCode) {
                            nativeGetCountryCode("", 0);
                        }
                        else{
                            nativeGetCountryCode(countryCode, countryCode.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Same pattern as JgetCountryCode, using the country the session reports as joined.
     */
    public static void JgetJoinedCountryCode(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String joinedCountryCode = N2ZalvovanSCommon.getInstance().getSession().getJoinedCountryCode();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == joinedCountryCode) {
                            nativeGetJoinedCountryCode("", 0);
                        }
                        else{
                            nativeGetJoinedCountryCode(joinedCountryCode, joinedCountryCode.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Same pattern as JgetCountryCode; a null address becomes "" with length 0.
     */
    public static void JgetIPAddress(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String ipAddress = N2ZalvovanSCommon.getInstance().getSession().getIPAddress();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == ipAddress) {
                            nativeGetIPAddress("", 0);
                        }
                        else{
                            nativeGetIPAddress(ipAddress, ipAddress.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Resets the SDK session before notifying native code, so nativeResetSession runs only after
     * resetSession has returned, and only if the session check passed.
     */
    public static void JresetSession(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                N2ZalvovanSCommon.getInstance().getSession().resetSession();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeResetSession();
                    }
                });
            }
        });
    }
    /**
     * Same null-to-empty pattern as the other getters, applied to the session's region string.
     */
    public static void JgetRegion(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                final String region = N2ZalvovanSCommon.getInstance().getSession().getRegion();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == region) {
                            nativeGetRegion("", 0);
                        }
                        else {
                            nativeGetRegion(region, region.length());
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts an asynchronous OTP issue; the OTP and its history come back in mIssueOTPListener.
     */
    public static void JissueOTP(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                N2ZalvovanSCommon.getInstance().getSession().issueOTP(mIssueOTPListener);
            }
        });
    }

    /**
     * The given OTP is handed to the SDK unchanged; the answer arrives in mRequestOTPInfoListener.
     */
    public static void JrequestOTPInfo(final String OTP){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                N2ZalvovanSCommon.getInstance().getSession().requestOTPInfo(OTP, mRequestOTPInfoListener);
            }
        });
    }

    /**
     * playerID is handed to the SDK unchanged; the answer arrives in mCopyPlayerIDWithOTPListener.
     */
    public static void JcopyPlayerIDWithOTP(final String playerID){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                N2ZalvovanSCommon.getInstance().getSession().copyPlayerIDWithOTP(playerID, mCopyPlayerIDWithOTPListener);
            }
        });
    }
    /**
     * Builds the sign-in payload on the rendering thread: the result, the current mConnectOptions,
     * and a channelIds map. On success the map has four channel names, with "" for any channel
     * without an ID. On failure it stays empty, so the JSON carries channelIds as {}.
     */
    public static Session.SignInListener mSignInListener = new Session.SignInListener() {
        @Override
        public void onSignIn(Result result) {
            final Result fresult = result;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2ResultAndChannelConnectOption resultAndData = new N2ResultAndChannelConnectOption();
                    resultAndData.result = fresult;
                    resultAndData.connectOptions = mConnectOptions;
                    HashMap<String, String> channelMap = new HashMap<String, String>();
                    if (fresult.isSuccess()){
                        //성공하면 채널 정보 받기.
                        if(N2ZalvovanSCommon.getInstance().checkSession()) {
                            String fbId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Facebook");
                            channelMap.put("Facebook", (fbId != null) ? fbId : "");

                            String kaId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Kakao");
                            channelMap.put("Kakao", (kaId != null) ? kaId : "");

                            String kgId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("kakaoGame");
                            channelMap.put("kakaoGame", (kgId != null) ? kgId : "");

                            String nmPCId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("ZalvovanPC");
                            channelMap.put("ZalvovanPC", (nmPCId != null) ? nmPCId : "");
                        }
                    }
                    resultAndData.channelIds = channelMap;
                    Gson gson = new Gson();
                    String value = gson.toJson(resultAndData);
                    nativeSignIn(fresult.isSuccess(), fresult.getDetailCode(), value.toString(), value.toString().length());
                }
            });
        }
    };
    /**
     * On the rendering thread it clears the connect flag and rebuilds mConnectOptions from this
     * response before calling cbConnectToChannel. Because of that order, the JSON sent to native
     * code lists the options from this same response.
     */
    public static Session.ConnectToChannelListener mConnectToChannelListener = new Session.ConnectToChannelListener() {
        @Override
        public void onConnect(Result result, List<Session.ChannelConnectOption> options) {
            final Result fresult = result;
            final List<Session.ChannelConnectOption> foptions = options;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    mIsConnectToChannel = false;
                    setConnectOptions(foptions);
                    cbConnectToChannel(fresult);
                }
            });
        }
    };
    /**
     * Serializes the Result by itself, not wrapped in another object, so the JSON root is the
     * result.
     */
    public static Session.DisconnectFromChannelListener mDisconnectFromChannelListener = new Session.DisconnectFromChannelListener() {
        @Override
        public void onDisconnect(Result result) {
            final Result fresult = result;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String value = gson.toJson(fresult);

                    nativeDisconnectFromChannel(fresult.isSuccess(), value.toString(), value.toString().length());
                }
            });
        }
    };
    /**
     * Clears mConnectOptions before reporting, whether or not the selection succeeded, so every
     * stored index is invalid until the next onConnect.
     */
    public static Session.SelectChannelConnectOptionListener mSelectChannelConnectOptionListener = new Session.SelectChannelConnectOptionListener() {
        @Override
        public void onSelect(Result result) {
            final Result fresult = result;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    mConnectOptions.clear();
                    Gson gson = new Gson();
                    String value = gson.toJson(fresult);
                    nativeSelectChannelConnectOptionListener(fresult.isSuccess(), value.toString(), value.toString().length());
                }
            });
        }
    };

    /**
     * A null OTP or history list is omitted from the JSON, since Gson skips null fields by
     * default; native code sees the key as absent.
     */
    public static Session.IssueOTPListener mIssueOTPListener = new Session.IssueOTPListener() {
        @Override
        public void onIssue(Result result, String OTP, List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
            final Result fresult = result;
            final String fOTP = OTP;
            final List<Session.OTPAuthenticationHistory> fOTPAuthenticationHistoryList = OTPAuthenticationHistoryList;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2IssueOTP res = new N2IssueOTP();
                    res.result = fresult;
                    res.OTP = fOTP;
                    res.OTPAuthenticationHistoryList = fOTPAuthenticationHistoryList;

                    Gson gson = new Gson();
                    String value = gson.toJson(res);
                    nativeIssueOTP(fresult.isSuccess(), value, value.length());
                }
            });
        }
    };

    /**
     * Both received objects are serialized with the result; a null one is left out of the JSON.
     */
    public static Session.RequestOTPInfoListener mRequestOTPInfoListener = new Session.RequestOTPInfoListener() {
        @Override
        public void onReceived(Result result, Session.OTPInfo OTPInfo, Session.RestrictOTPInput restrictOTPInput) {
            final Result fresult = result;
            final Session.OTPInfo fOTPInfo = OTPInfo;
            final Session.RestrictOTPInput frestrictOTPInput = restrictOTPInput;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2RequestOTPInfo res = new N2RequestOTPInfo();
                    res.result = fresult;
                    res.OTPInfo = fOTPInfo;
                    res.restrictOTPInput = frestrictOTPInput;

                    Gson gson = new Gson();
                    String value = gson.toJson(res);

                    nativeRequestOTPInfo(fresult.isSuccess(), value.toString(), value.toString().length());
                }
            });
        }
    };

    /**
     * The result and restrictOTPInput are serialized together; a null restrictOTPInput is left out
     * of the JSON.
     */
    public static Session.CopyPlayerIDWithOTPListener mCopyPlayerIDWithOTPListener = new Session.CopyPlayerIDWithOTPListener() {
        @Override
        public void onCopy(Result result, Session.RestrictOTPInput restrictOTPInput) {
            final Result fresult = result;
            final Session.RestrictOTPInput frestrictOTPInput = restrictOTPInput;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2CopyPlayerIDWithOTP res = new N2CopyPlayerIDWithOTP();
                    res.result = fresult;
                    res.restrictOTPInput = frestrictOTPInput;

                    Gson gson = new Gson();
                    String value = gson.toJson(res);

                    nativeCopyPlayerIDWithOTP(fresult.isSuccess(), value.toString(), value.toString().length());
                }
            });
        }
    };

    /**
     * 연결 가능한 채널 옵션 목록을 인덱스별로 저장한다.
     */
    private static void setConnectOptions(List<Session.ChannelConnectOption> options) {
        // Clearing first means a null or empty list leaves no options from a previous connect
        // behind.
        mConnectOptions.clear();
        if (options == null) {
            return;
        }
        // Keys are list positions, not a packed count: null entries are skipped but keep their
        // index, so [A, null, C] yields {0: A, 2: C}.
        for (int index = 0; index < options.size(); index++) {
            Session.ChannelConnectOption connectOption = options.get(index);
            if (null != connectOption) {
                mConnectOptions.put(index, connectOption);
            }
        }
    }

    /**
     * The write is posted to the UI thread, the thread that reads the flag in JconnectToChannel. A
     * connect request already queued before this call therefore still sees the old value.
     */
    public static void setLoginCalled(final boolean isLoginCalled){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsLoginCalled = isLoginCalled;
            }
        });
    }

    /**
     * Called on the rendering thread by both connect paths. It reports the result with
     * mConnectOptions and, on success with a live session, IDs for three channel names, leaving
     * out the "kakaoGame" entry that mSignInListener adds. Missing IDs become "".
     */
    public static void cbConnectToChannel(Result result){
        N2ResultAndChannelConnectOption resultAndData = new N2ResultAndChannelConnectOption();
        resultAndData.result = result;
        resultAndData.connectOptions = mConnectOptions;
        HashMap<String, String> channelMap = new HashMap<String, String>();
        if (result.isSuccess()){
            //성공하면 채널 정보 받기.
            if(N2ZalvovanSCommon.getInstance().checkSession()) {
                String fbId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Facebook");
                channelMap.put("Facebook", (fbId != null) ? fbId : "");

                String kaId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Kakao");
                channelMap.put("Kakao", (kaId != null) ? kaId : "");

                String nmPCId = N2ZalvovanSCommon.getInstance().getSession().getChannelID("ZalvovanPC");
                channelMap.put("ZalvovanPC", (nmPCId != null) ? nmPCId : "");
            }
        }
        resultAndData.channelIds = channelMap;
        Gson gson = new Gson();
        String value = gson.toJson(resultAndData);
        // The success flag comes from result.isSuccess(), including for the locally built Result
        // in JconnectToChannel.
        nativeConnectToChannel(result.isSuccess(), value.toString(), value.toString().length());
    }
}
