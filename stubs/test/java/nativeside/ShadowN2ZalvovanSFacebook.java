/*
 * Stand-in for the game's native side of kr.co.seltetro.utils.netmarbles.N2ZalvovanSFacebook: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadow here returns void, so NativeCalls answers are never consulted. Each call only goes
 * into the NativeCalls list with its flag, text and size as passed; the game's own native handlers
 * do not run.
 */
@Implements(className = "kr.co.seltetro.utils.netmarbles.N2ZalvovanSFacebook")
public class ShadowN2ZalvovanSFacebook {
  @Implementation
  protected static void nativeFacebookMyInfo(boolean complete, String value, int size) {
    NativeCalls.record("N2ZalvovanSFacebook.nativeFacebookMyInfo", complete, value, size);
  }

  @Implementation
  protected static void nativeFacebookFriendList(boolean complete, String value, int size) {
    NativeCalls.record("N2ZalvovanSFacebook.nativeFacebookFriendList", complete, value, size);
  }

  @Implementation
  protected static void nativeFacebookInviters(boolean complete, String value, int size) {
    NativeCalls.record("N2ZalvovanSFacebook.nativeFacebookInviters", complete, value, size);
  }

  @Implementation
  protected static void nativeFacebookDeleteInviters(boolean complete, String value, int size) {
    NativeCalls.record("N2ZalvovanSFacebook.nativeFacebookDeleteInviters", complete, value, size);
  }

  @Implementation
  protected static void nativeFacebookInvite(boolean complete, String value, int size) {
    NativeCalls.record("N2ZalvovanSFacebook.nativeFacebookInvite", complete, value, size);
  }

  @Implementation
  protected static void nativeFacebookPostImage(boolean complete, String value, int size) {
    NativeCalls.record("N2ZalvovanSFacebook.nativeFacebookPostImage", complete, value, size);
  }

  @Implementation
  protected static void nativeFacebookPostFeed(boolean complete, String value, int size) {
    NativeCalls.record("N2ZalvovanSFacebook.nativeFacebookPostFeed", complete, value, size);
  }

  @Implementation
  protected static void nativeCustomFacebookRequestDialog(boolean complete, String value, int size) {
    NativeCalls.record("N2ZalvovanSFacebook.nativeCustomFacebookRequestDialog", complete, value, size);
  }
}
