/*
 * Stand-in for the game's native side of kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadow in this class returns void, so no answer set through NativeCalls is ever read for
 * it. Each method only appends its call to the NativeCalls list with the arguments as passed, and
 * the game's native session code does not run.
 */
@Implements(className = "kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession")
public class ShadowN2ZalvovanSSession {
  @Implementation
  protected static void nativeCreateSession(boolean success) {
    NativeCalls.record("N2ZalvovanSSession.nativeCreateSession", success);
  }

  @Implementation
  protected static void nativeChannelSignIn(boolean success, String value, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeChannelSignIn", success, value, length);
  }

  @Implementation
  protected static void nativeSignIn(boolean success, int signInDetailCode, String value, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeSignIn", success, signInDetailCode, value, length);
  }

  @Implementation
  protected static void nativeConnectToChannel(boolean success, String value, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeConnectToChannel", success, value, length);
  }

  @Implementation
  protected static void nativeDisconnectFromChannel(boolean success, String value, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeDisconnectFromChannel", success, value, length);
  }

  @Implementation
  protected static void nativeSelectChannelConnectOptionListener(boolean success, String value, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeSelectChannelConnectOptionListener", success, value, length);
  }

  @Implementation
  protected static void nativeGetPlayerId(String stringInfo, int stringLength) {
    NativeCalls.record("N2ZalvovanSSession.nativeGetPlayerId", stringInfo, stringLength);
  }

  @Implementation
  protected static void nativeGetGameToken(String stringInfo, int stringLength) {
    NativeCalls.record("N2ZalvovanSSession.nativeGetGameToken", stringInfo, stringLength);
  }

  @Implementation
  protected static void nativeGetChannelId(String stringInfo, int stringLength) {
    NativeCalls.record("N2ZalvovanSSession.nativeGetChannelId", stringInfo, stringLength);
  }

  @Implementation
  protected static void nativeGetCountryCode(String countryCode, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeGetCountryCode", countryCode, length);
  }

  @Implementation
  protected static void nativeGetJoinedCountryCode(String joinedCountryCode, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeGetJoinedCountryCode", joinedCountryCode, length);
  }

  @Implementation
  protected static void nativeGetIPAddress(String ipAddress, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeGetIPAddress", ipAddress, length);
  }

  /**
   * With no arguments, this call is stored with an empty args array, so Call.arg(0) on it throws
   * ArrayIndexOutOfBoundsException.
   */
  @Implementation
  protected static void nativeResetSession() {
    NativeCalls.record("N2ZalvovanSSession.nativeResetSession");
  }

  @Implementation
  protected static void nativeGetAES128Encrypt(String value, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeGetAES128Encrypt", value, length);
  }

  @Implementation
  protected static void nativeGetAES128Decrypt(String value, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeGetAES128Decrypt", value, length);
  }

  @Implementation
  protected static void nativeGetCipherInfo(int cipherType, String secretKey, int secretKeyLength, String aesInitialVector, int aesInitialVectorLength) {
    NativeCalls.record("N2ZalvovanSSession.nativeGetCipherInfo", cipherType, secretKey, secretKeyLength, aesInitialVector, aesInitialVectorLength);
  }

  @Implementation
  protected static void nativeGetRegion(String region, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeGetRegion", region, length);
  }

  @Implementation
  protected static void nativeIssueOTP(boolean success, String OTP, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeIssueOTP", success, OTP, length);
  }

  @Implementation
  protected static void nativeRequestOTPInfo(boolean success, String OTPInfo, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeRequestOTPInfo", success, OTPInfo, length);
  }

  @Implementation
  protected static void nativeCopyPlayerIDWithOTP(boolean success, String restrictOTPInput, int length) {
    NativeCalls.record("N2ZalvovanSSession.nativeCopyPlayerIDWithOTP", success, restrictOTPInput, length);
  }
}
