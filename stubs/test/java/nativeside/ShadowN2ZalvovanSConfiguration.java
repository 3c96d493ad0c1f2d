/*
 * Stand-in for the game's native side of kr.co.seltetro.utils.netmarbles.N2ZalvovanSConfiguration: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method here returns void, so any answer set with NativeCalls.setAnswer is never read for
 * this class. Each shadow only appends its call; unlike the real natives, it runs none of the
 * game's code.
 */
@Implements(className = "kr.co.seltetro.utils.netmarbles.N2ZalvovanSConfiguration")
public class ShadowN2ZalvovanSConfiguration {
  @Implementation
  protected static void nativeGetGameCode(String value, final int length) {
    NativeCalls.record("N2ZalvovanSConfiguration.nativeGetGameCode", value, length);
  }

  @Implementation
  protected static void nativeGetGMC2Url(String value, final int length) {
    NativeCalls.record("N2ZalvovanSConfiguration.nativeGetGMC2Url", value, length);
  }

  @Implementation
  protected static void nativeGetHttpTimeOutSec(final int value) {
    NativeCalls.record("N2ZalvovanSConfiguration.nativeGetHttpTimeOutSec", value);
  }

  @Implementation
  protected static void nativeGetMarket(String value, final int length) {
    NativeCalls.record("N2ZalvovanSConfiguration.nativeGetMarket", value, length);
  }

  @Implementation
  protected static void nativeGetUseLog(final boolean value) {
    NativeCalls.record("N2ZalvovanSConfiguration.nativeGetUseLog", value);
  }

  @Implementation
  protected static void nativeGetUsePush(final boolean value) {
    NativeCalls.record("N2ZalvovanSConfiguration.nativeGetUsePush", value);
  }

  @Implementation
  protected static void nativeGetZone(String value, final int length) {
    NativeCalls.record("N2ZalvovanSConfiguration.nativeGetZone", value, length);
  }

  @Implementation
  protected static void nativeGetLanguage(String value, final int length) {
    NativeCalls.record("N2ZalvovanSConfiguration.nativeGetLanguage", value, length);
  }

  @Implementation
  protected static void nativeGetCustomLanguage(String value, final int length) {
    NativeCalls.record("N2ZalvovanSConfiguration.nativeGetCustomLanguage", value, length);
  }

  @Implementation
  protected static void nativeGetSDKVersion(String value, final int length) {
    NativeCalls.record("N2ZalvovanSConfiguration.nativeGetSDKVersion", value, length);
  }
}
