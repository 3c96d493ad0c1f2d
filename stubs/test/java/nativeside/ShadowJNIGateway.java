/*
 * Stand-in for the game's native side of kr.co.seltetro.utils.JNIGateway: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "kr.co.seltetro.utils.JNIGateway")
public class ShadowJNIGateway {
  @Implementation
  protected static void nativeKakaoError(int ret) {
    NativeCalls.record("JNIGateway.nativeKakaoError", ret);
  }

  @Implementation
  protected static void nativeRunParam(long serverTime, int group, int channel, long roomSeq, int roomNum, int dataCenter, int mapNo) {
    NativeCalls.record("JNIGateway.nativeRunParam", serverTime, group, channel, roomSeq, roomNum, dataCenter, mapNo);
  }

  @Implementation
  protected static void nativeRoomRunParam(String gateServer, int gamePort, int roomNo, int overlap) {
    NativeCalls.record("JNIGateway.nativeRoomRunParam", gateServer, gamePort, roomNo, overlap);
  }

  @Implementation
  protected static void nativeSetValidSession(int valid) {
    NativeCalls.record("JNIGateway.nativeSetValidSession", valid);
  }

  @Implementation
  protected static void nativeSetMyInfo(boolean guest, String myInfo, int length) {
    NativeCalls.record("JNIGateway.nativeSetMyInfo", guest, myInfo, length);
  }

  @Implementation
  protected static void nativeSetTokenInfo(String token, int length) {
    NativeCalls.record("JNIGateway.nativeSetTokenInfo", token, length);
  }

  /**
   * Gives the answer set for this name, else false, not a native check; a null or non-Boolean
   * answer throws.
   */
  @Implementation
  protected static boolean nativeCheckReal() {
    return (Boolean) NativeCalls.answer(NativeCalls.record("JNIGateway.nativeCheckReal"), false);
  }

  /**
   * Gives the answer set for this name, else false; a null or non-Boolean answer throws.
   */
  @Implementation
  protected static boolean nativeCheckConfig() {
    return (Boolean) NativeCalls.answer(NativeCalls.record("JNIGateway.nativeCheckConfig"), false);
  }

  @Implementation
  protected static void nativeCallWebFriendCloverSend(String fid, int cloverType) {
    NativeCalls.record("JNIGateway.nativeCallWebFriendCloverSend", fid, cloverType);
  }

  @Implementation
  protected static void nativeCallWebFriendSendCode(String fid, String key) {
    NativeCalls.record("JNIGateway.nativeCallWebFriendSendCode", fid, key);
  }

  @Implementation
  protected static void nativeCallWebNoInstallFriendSendCode(String fid, String key) {
    NativeCalls.record("JNIGateway.nativeCallWebNoInstallFriendSendCode", fid, key);
  }

  @Implementation
  protected static void nativeCallWebFriendSendPester(String fid) {
    NativeCalls.record("JNIGateway.nativeCallWebFriendSendPester", fid);
  }

  @Implementation
  protected static void nativeCallWebRefreshBillingReward() {
    NativeCalls.record("JNIGateway.nativeCallWebRefreshBillingReward");
  }

  @Implementation
  protected static void nativeCallWebView(int eventID) {
    NativeCalls.record("JNIGateway.nativeCallWebView", eventID);
  }

  @Implementation
  protected static void nativeCallWebFriendInvite() {
    NativeCalls.record("JNIGateway.nativeCallWebFriendInvite");
  }

  @Implementation
  protected static void nativeCallWebFriendInviteNickName(String inviteFriendKakaoID) {
    NativeCalls.record("JNIGateway.nativeCallWebFriendInviteNickName", inviteFriendKakaoID);
  }

  @Implementation
  protected static void nativeCallClientWebData(String jsonData) {
    NativeCalls.record("JNIGateway.nativeCallClientWebData", jsonData);
  }

  @Implementation
  protected static void nativeCallRecvWebData(String params) {
    NativeCalls.record("JNIGateway.nativeCallRecvWebData", params);
  }

  @Implementation
  protected static void nativeCallWebFriendList(String myKakaoID) {
    NativeCalls.record("JNIGateway.nativeCallWebFriendList", myKakaoID);
  }

  @Implementation
  protected static void nativeCallCloseWebView() {
    NativeCalls.record("JNIGateway.nativeCallCloseWebView");
  }

  @Implementation
  protected static void nativeSkuList(String jstrret) {
    NativeCalls.record("JNIGateway.nativeSkuList", jstrret);
  }

  /**
   * Gives the answer set for this name, else 0; a null or non-Integer answer makes the cast or
   * unboxing throw.
   */
  @Implementation
  protected static int nativeGetIAPType() {
    return (Integer) NativeCalls.answer(NativeCalls.record("JNIGateway.nativeGetIAPType"), 0);
  }

  @Implementation
  protected static void nativePurchases(String itemID, int cnt) {
    NativeCalls.record("JNIGateway.nativePurchases", itemID, cnt);
  }

  @Implementation
  protected static void nativePurchasesError(String itemID, int err) {
    NativeCalls.record("JNIGateway.nativePurchasesError", itemID, err);
  }

  @Implementation
  protected static void nativeFriendInfo(String friendsInfo, int length) {
    NativeCalls.record("JNIGateway.nativeFriendInfo", friendsInfo, length);
  }

  @Implementation
  protected static void nativeFailFriendInfo() {
    NativeCalls.record("JNIGateway.nativeFailFriendInfo");
  }

  @Implementation
  protected static void nativeRemainTransactions(String itemID, int remain) {
    NativeCalls.record("JNIGateway.nativeRemainTransactions", itemID, remain);
  }

  @Implementation
  protected static void nativeChangeLobbyScene() {
    NativeCalls.record("JNIGateway.nativeChangeLobbyScene");
  }

  @Implementation
  protected static void nativeEndPostStory() {
    NativeCalls.record("JNIGateway.nativeEndPostStory");
  }

  @Implementation
  protected static void nativeOnConnectedGooglePlay() {
    NativeCalls.record("JNIGateway.nativeOnConnectedGooglePlay");
  }

  @Implementation
  protected static void nativeOnFraud() {
    NativeCalls.record("JNIGateway.nativeOnFraud");
  }

  @Implementation
  protected static void nativeOnStop() {
    NativeCalls.record("JNIGateway.nativeOnStop");
  }

  @Implementation
  protected static void nativeKeyboardHight(float hight) {
    NativeCalls.record("JNIGateway.nativeKeyboardHight", hight);
  }

  @Implementation
  protected static void nativeKeyboardHide() {
    NativeCalls.record("JNIGateway.nativeKeyboardHide");
  }

  @Implementation
  protected static void nativeSetPushServerData(String key, String value) {
    NativeCalls.record("JNIGateway.nativeSetPushServerData", key, value);
  }

  @Implementation
  protected static void nativeWebviewError(int errorCode, String description) {
    NativeCalls.record("JNIGateway.nativeWebviewError", errorCode, description);
  }

  @Implementation
  protected static void nativeWebEventRunParam(String friendInviteCode, String friendInviteKakaoID) {
    NativeCalls.record("JNIGateway.nativeWebEventRunParam", friendInviteCode, friendInviteKakaoID);
  }

  @Implementation
  protected static void nativeContentsTextFieldDetach() {
    NativeCalls.record("JNIGateway.nativeContentsTextFieldDetach");
  }

  @Implementation
  protected static void NativeSetText(String str) {
    NativeCalls.record("JNIGateway.NativeSetText", str);
  }

  @Implementation
  protected static void NativeInviteFriendUID(long userID, long inviteCode) {
    NativeCalls.record("JNIGateway.NativeInviteFriendUID", userID, inviteCode);
  }
}
