/*
 * Stand-in for the game's native side of kr.co.seltetro.utils.netmarbles.N2ZalvovanSPush: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "kr.co.seltetro.utils.netmarbles.N2ZalvovanSPush")
public class ShadowN2ZalvovanSPush {
  @Implementation
  protected static void nativeGetAllowPushNotification(boolean isSuccess, String resultString, int resultStringSize, boolean notice, boolean game, boolean nightNotice) {
    NativeCalls.record("N2ZalvovanSPush.nativeGetAllowPushNotification", isSuccess, resultString, resultStringSize, notice, game, nightNotice);
  }

  @Implementation
  protected static void nativeSetAllowPushNotification(boolean isSuccess, String resultString, int resultStringSize) {
    NativeCalls.record("N2ZalvovanSPush.nativeSetAllowPushNotification", isSuccess, resultString, resultStringSize);
  }
}
