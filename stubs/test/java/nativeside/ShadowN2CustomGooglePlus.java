/*
 * Stand-in for the game's native side of kr.co.seltetro.utils.netmarbles.N2CustomGooglePlus: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "kr.co.seltetro.utils.netmarbles.N2CustomGooglePlus")
public class ShadowN2CustomGooglePlus {
  @Implementation
  protected static void nativeCustomGooglePlusConnect(boolean success, int errorCode) {
    NativeCalls.record("N2CustomGooglePlus.nativeCustomGooglePlusConnect", success, errorCode);
  }
}
