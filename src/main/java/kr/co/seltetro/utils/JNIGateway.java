/*
 * Static bridge between the engine's native code and the Java side of the game. The native
 * declarations carry calls from Java into native code. The public static Java methods forward
 * requests to the activity object returned by GetMainInstance(), or to the IAP singleton built
 * from it. onCreate must run before GLViewThread and the Call... wrappers, which queue native
 * calls onto the GL thread through the stored Cocos2dxGLSurfaceView. Every forwarder assumes the
 * static main instance is already assigned, and otherwise fails with NullPointerException.
 */
package kr.co.seltetro.utils;

import android.app.Activity;
import android.os.Bundle;

import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;

import kr.co.seltetro.momak.ZalvovanIAP;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class JNIGateway {
    /**
     * These three fields hold the values from the most recent onCreate call and stay null until it
     * runs; a later call replaces them.
     */
    private static Activity mActivity;
    /**
     * GLViewThread reads this, so queuing work before onCreate throws NullPointerException.
     */
    private static Cocos2dxGLSurfaceView mGLView;
    private static Cocos2dxEditBox mEdittext;

    /**
     * Reads the static mModooMarble field each time, so it returns null until that field is
     * assigned, and every delegating method below then fails.
     */
    public static ModooMarbleKakao GetMainInstance() {
        return ModooMarbleKakao.mModooMarble;
    }

    public static void onCreate(Bundle savedInstanceState, Activity activity, Cocos2dxGLSurfaceView glView, Cocos2dxEditBox edittext) {
        mGLView = glView;
        mActivity = activity;
        mEdittext = edittext;
    }

    /**
     * queueEvent runs the Runnable later on the GL rendering thread, so its effect is not visible
     * when this method returns and callers must not rely on ordering with work done on the UI
     * thread.
     */
    public static void GLViewThread(Runnable runnable) {
        mGLView.queueEvent(runnable);
    }

    /**
     * By default JNI binds each native method to a function named from this package, class, method
     * name and parameter types, so renaming, moving or retyping any of them breaks the link with
     * UnsatisfiedLinkError at the first call.
     */
    public static native void nativeKakaoError(int ret);
    public static native void nativeRunParam(long serverTime, int group, int channel, long roomSeq, int roomNum, int dataCenter, int mapNo);
    public static native void nativeRoomRunParam(String gateServer, int gamePort, int roomNo, int overlap);

    public static native void nativeSetValidSession(int valid);
    public static native void nativeSetMyInfo(boolean guest, String myInfo, int length);
    public static native void nativeSetTokenInfo(String token, int length);

    public static native boolean nativeCheckReal();
    public static native boolean nativeCheckConfig();


    public static native void nativeCallWebFriendCloverSend(String fid, int cloverType);
    public static native void nativeCallWebFriendSendCode(String fid, String key);
    public static native void nativeCallWebNoInstallFriendSendCode(String fid, String key);
    public static native void nativeCallWebFriendSendPester(String fid);
    public static native void nativeCallWebRefreshBillingReward();



    public static native void nativeCallWebView(int eventID);

    public static native void nativeCallWebFriendInvite();
    public static native void nativeCallWebFriendInviteNickName(String inviteFriendKakaoID);



    public static native void nativeCallClientWebData(String jsonData);
    public static native void nativeCallRecvWebData(String params);
    public static native void nativeCallWebFriendList(String myKakaoID);
    public static native void nativeCallCloseWebView();

    public static native void nativeSkuList(String jstrret);
    public static native int nativeGetIAPType();
    public static native void nativePurchases(String itemID, int cnt);
    public static native void nativePurchasesError(String itemID, int err);
    public static native void nativeFriendInfo(String friendsInfo, int length);
    public static native void nativeFailFriendInfo();
    public static native void nativeRemainTransactions(String itemID, int remain);
    public static native void nativeChangeLobbyScene();
    public static native void nativeEndPostStory();
    public static native void nativeOnConnectedGooglePlay();

    public static native void nativeOnFraud();
    public static native void nativeOnStop();

    //특수 키보드 하이트값 전달
    public static native void nativeKeyboardHight(float hight);

    public static native void nativeKeyboardHide();

    public static native void nativeSetPushServerData(String key, String value);
    public static native void nativeWebviewError(int errorCode, String description);
    public static native void nativeWebEventRunParam(String friendInviteCode, String friendInviteKakaoID);
    public static native void nativeContentsTextFieldDetach();

    /**
     * In this class it is called only through CallNativeSetText, which defers it to the GL thread.
     */
    public static native void NativeSetText(String str);
    /**
     * str is captured by the anonymous Runnable, which is why it is final; the native call happens
     * only when the GL thread drains its queue.
     */
    public static void CallNativeSetText(final String str) {
        GLViewThread(new Runnable() {
            @Override
            public void run() {
                JNIGateway.NativeSetText(str);
            }
        });
    }
    public static native void NativeInviteFriendUID(long userID, long inviteCode);
    /**
     * Same GL-thread deferral as CallNativeSetText, with both long ids captured for the later
     * call.
     */
    public static void CallNativeInviteFriendUID(final long userID, final long inviteCode) {
        GLViewThread(new Runnable() {
            @Override
            public void run() {
                JNIGateway.NativeInviteFriendUID(userID, inviteCode);
            }
        });
    }

    /**
     * Always reports support; no device or version check is made.
     */
    public static boolean getIsSupportVideoRecord() {
        return true;
    }

    ////////////////////////////////////////////////////////////////////
    public static void KakaoGetRunParam() {
        // Like most methods below, this only forwards to the same-named method on the main
        // instance and adds no checks of its own.
        GetMainInstance().KakaoGetRunParam();
    }

    /**
     * Each IAP method fetches the singleton again with the current main instance, so that instance
     * must exist before the first of them runs.
     */
    public static void IAPInit() {
        ZalvovanIAP.getInstance(JNIGateway.GetMainInstance()).initialize();
    }

    public static void IAPGetRemainTransactions() {
        ZalvovanIAP.getInstance(JNIGateway.GetMainInstance()).getRemainTransactions();
    }

    /**
     * The purchase path depends on the value nativeGetIAPType() returns from native code on each
     * call.
     */
    public static void IAPPurchase(String m_IAP_tID, String m_IAP_itemID) {
        // Any value other than 3 purchases at once with no permission check.
        if(JNIGateway.nativeGetIAPType() != 3) {
            ZalvovanIAP.getInstance(JNIGateway.GetMainInstance()).purchase(m_IAP_tID, m_IAP_itemID);
        }
        else {
            // For type 3 the purchase goes through only when checkReadPhoneStatePermission reports
            // true.
            boolean isCheck = ModooMarbleKakao.mModooMarble.checkReadPhoneStatePermission();
            if (true == isCheck) {
                ZalvovanIAP.getInstance(JNIGateway.GetMainInstance()).purchase(m_IAP_tID, m_IAP_itemID);
            } else {
                // Without the permission nothing is bought in this call; the two ids are stored in
                // static fields on the main class and a permission request starts, so a second
                // purchase before it ends overwrites them.
                ModooMarbleKakao.m_IAP_tID = m_IAP_tID;
                ModooMarbleKakao.m_IAP_itemID = m_IAP_itemID;
                ModooMarbleKakao.mModooMarble.requestReadPhoneStatePermissionForIAP();
            }
        }
    }

    public static void IAPConsumeItems(String jstrret) {
        ZalvovanIAP.getInstance(JNIGateway.GetMainInstance()).consumeItems(jstrret);
    }

    public static void IAPAntiFraud() {
        ZalvovanIAP.getInstance(JNIGateway.GetMainInstance()).antiFraud();
    }

    public static void IAPSkuList(String jstrret) {
        ZalvovanIAP.getInstance(JNIGateway.GetMainInstance()).skuList(jstrret);
    }

    public static void UrlLink(String controlName) {
        GetMainInstance().UrlLink(controlName);
    }

    public static void GameGuard(String isSuccess) {
        GetMainInstance().GameGuard(isSuccess);
    }

    public static Object getJavaActivity(){
        return GetMainInstance().getJavaActivity();
    }

    public static void refreshImeFocus(String imeType){
        GetMainInstance().refreshImeFocus(imeType);
    }

    public static void CalcKeyboardhight(){
        GetMainInstance().CalcKeyboardhight();
    }

    public static void PlayVibrate(){
        GetMainInstance().PlayVibrate();
    }
    /**
     * Forwards to checkNotificationPermission, not a method of the same name; a few other
     * forwarders below also rename their target.
     */
    public static void requestNotificationPermission() { GetMainInstance().checkNotificationPermission(); }
    /**
     * All four arguments are passed through unchanged, and notiID is a long here while
     * cancelNotification takes an int.
     */
    public static void sendNotification(int time, long notiID, String title, String message) {
        GetMainInstance().sendNotification(time, notiID, title, message);
    }
    public static void cancelNotification(int notiID) { GetMainInstance().cancelNotification(notiID); }
    public static void cancelNotifications() { GetMainInstance().cancelNotifications(); }
    /**
     * These database helpers pass dbKey through unchanged and return whatever the main instance
     * returns, including any null array.
     */
    public static int getTimetoDB(String dbKey) { return GetMainInstance().getTimetoDB(dbKey); }
    public static int getImgtypetoDB(String dbKey) { return GetMainInstance().getImgtypetoDB(dbKey); }
    public static byte[] getImagetoDB(String dbKey) { return GetMainInstance().getImagetoDB(dbKey); }
    /**
     * The spelling of the method name matches the target method and must be kept if native code
     * looks it up by name.
     */
    public static void myDb_UpdateDb_Excute(String dbkeyname, byte[] byteArr, int imgSize, int imgType,
                                            int localImgTime) {
        GetMainInstance().myDb_UpdateDb_Excute(dbkeyname, byteArr, imgSize, imgType, localImgTime);
    }

    public static int getMemoryInfo(){
        return GetMainInstance().getMemoryInfo();
    }

    /**
     * Each web view forwarder passes its tag unchanged to the main instance, which selects the
     * view by it.
     */
    public static void displayWebView(int x, int y, int width, int height, int tag) {
        GetMainInstance().displayWebView(x, y, width, height, tag);
    }
    public static void updateURL(String url, int tag) {
        GetMainInstance().updateURL(url, tag);
    }
    public static void touchBackButtonWebView(int tag) {
        GetMainInstance().touchBackButtonWebView(tag);
    }
    public static void removeWebView(int tag) {
        GetMainInstance().removeWebView(tag);
    }
    public static void terminatCanceleProcess(){
        GetMainInstance().terminatCanceleProcess();
    }

    //특수 키보드
    public static void AddKeyboardExtraEditUI(String type, int maxLength, boolean bPassword, String placeholder, String placeholderFontName)
    {
        // The placeholder and font name are forwarded as given, and the keyboard height later
        // comes back through nativeKeyboardHight.
        GetMainInstance().AddKeyboardExtraEditUI(type, maxLength, bPassword, placeholder, placeholderFontName);
    }

    public static void RemoveKeyboardExtraEditUI() {
        GetMainInstance().RemoveKeyboardExtraEditUI();
    }

    public static void webViewSendFriendList(String param){
        GetMainInstance().webViewSendFriendList(param);
    }

    public static void webViewSendFriendInvite(String param){
        GetMainInstance().webViewSendFriendInvite(param);
    }

    public static void webViewSendFriendInviteNickName(String controlName){
        // Forwards to WebFriendInviteNickName, which differs from this method's name.
        GetMainInstance().WebFriendInviteNickName(controlName);
    }

    //리소스 재다운로드후 스크립트 초기화
    public static void InitAfterDownloadPatchScript(){
        // Runs only the main instance's reinitialisation; the caller decides when the download has
        // finished.
        GetMainInstance().InitAfterDownloadPatchScript();
    }

    public static void webViewSendCloverAndInviteResult(String param){
        GetMainInstance().webViewSendCloverAndInviteResult(param);
    }

    public static void sendWebViewFromApp(String param) {
        GetMainInstance().sendWebViewFromApp(param);
    }

    public static boolean connectGooglePlus() {
        return GetMainInstance().connectGooglePlus();
    }

    public static void CrashSightCustomLog(String key, String val) {
        GetMainInstance().CrashSightCustomLog(key, val);
    }

    public static void PostErrorMsg(String key, String msg, String param)
    {
        GetMainInstance().PostErrorMsg(key, msg, param);
    }

    public static void AppsFlyerInit() {
        // Forwards to InitializeAppsFlyer, and AppsFlyerEvent below likewise maps to
        // SendAppsFlayerEvent.
        GetMainInstance().InitializeAppsFlyer();
    }

    public static void SetAppsFlyerCUID(String uid){
        GetMainInstance().SetAppsFlyerCUID(uid);
    }

    public static void AppsFlyerEvent(String jstrret){
        GetMainInstance().SendAppsFlayerEvent(jstrret);
    }

    public static void MakeAppsFlyerUserInvite(String referratorURL, String referrerName, String referrerImageURL, String customerID, String platform) {
        GetMainInstance().MakeAppsFlyerUserInvite(referratorURL, referrerName, referrerImageURL, customerID, platform);
    }
}
