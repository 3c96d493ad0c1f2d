/*
 * Stand-in for the game's native side of kr.co.seltetro.utils.netmarbles.N2ZalvovanSKakao: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method is void, so setAnswer has no effect on this class. Each call is only appended to
 * NativeCalls; the game's native handling of Kakao results is not run.
 */
@Implements(className = "kr.co.seltetro.utils.netmarbles.N2ZalvovanSKakao")
public class ShadowN2ZalvovanSKakao {
  @Implementation
  protected static void nativeKakaoUnregister(boolean isSuccess, String str, final int length) {
    NativeCalls.record("N2ZalvovanSKakao.nativeKakaoUnregister", isSuccess, str, length);
  }

  @Implementation
  protected static void nativeKakaoInviteResult(final int code, String str, final int length) {
    NativeCalls.record("N2ZalvovanSKakao.nativeKakaoInviteResult", code, str, length);
  }

  @Implementation
  protected static void nativeKakaoInviteMultiResult(final int code, String[] str) {
    NativeCalls.record("N2ZalvovanSKakao.nativeKakaoInviteMultiResult", code, str);
  }

  @Implementation
  protected static void nativeKakaoMyInfo(boolean isSuccess, String str, final int length) {
    NativeCalls.record("N2ZalvovanSKakao.nativeKakaoMyInfo", isSuccess, str, length);
  }

  @Implementation
  protected static void nativeKakaoFriendList(boolean isSuccess, String str, final int length) {
    NativeCalls.record("N2ZalvovanSKakao.nativeKakaoFriendList", isSuccess, str, length);
  }

  @Implementation
  protected static void nativeKakaoSendMessage(boolean isSuccess, String str, final int length) {
    NativeCalls.record("N2ZalvovanSKakao.nativeKakaoSendMessage", isSuccess, str, length);
  }

  @Implementation
  protected static void nativeKakaoStory(boolean isSuccess, String str, final int length) {
    NativeCalls.record("N2ZalvovanSKakao.nativeKakaoStory", isSuccess, str, length);
  }
}
