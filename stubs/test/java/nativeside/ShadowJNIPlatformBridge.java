/*
 * Stand-in for the game's native side of kr.co.seltetro.JNIPlatformBridge.JNIPlatformBridge: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "kr.co.seltetro.JNIPlatformBridge.JNIPlatformBridge")
public class ShadowJNIPlatformBridge {
  @Implementation
  protected static void NativeFuncSendJavaToNative(String jsonData) {
    NativeCalls.record("JNIPlatformBridge.NativeFuncSendJavaToNative", jsonData);
  }
}
