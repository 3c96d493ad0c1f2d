/*
 * Stand-in for the game's native side of kr.co.seltetro.utils.netmarbles.N2ZalvovanSUiView: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "kr.co.seltetro.utils.netmarbles.N2ZalvovanSUiView")
public class ShadowN2ZalvovanSUiView {
  @Implementation
  protected static void nativeUiViewPromotion(int state, int location) {
    NativeCalls.record("N2ZalvovanSUiView.nativeUiViewPromotion", state, location);
  }

  @Implementation
  protected static void nativeUiViewNotice(int state) {
    NativeCalls.record("N2ZalvovanSUiView.nativeUiViewNotice", state);
  }

  @Implementation
  protected static void nativeUiViewCoupon(int state) {
    NativeCalls.record("N2ZalvovanSUiView.nativeUiViewCoupon", state);
  }

  @Implementation
  protected static void nativeUiViewQuickMenu(int state) {
    NativeCalls.record("N2ZalvovanSUiView.nativeUiViewQuickMenu", state);
  }

  @Implementation
  protected static void nativeUiViewFreeCharge(int state) {
    NativeCalls.record("N2ZalvovanSUiView.nativeUiViewFreeCharge", state);
  }

  @Implementation
  protected static void nativeUiViewCafe(int state) {
    NativeCalls.record("N2ZalvovanSUiView.nativeUiViewCafe", state);
  }

  @Implementation
  protected static void nativeUiViewCustomerSupport(int state) {
    NativeCalls.record("N2ZalvovanSUiView.nativeUiViewCustomerSupport", state);
  }

  @Implementation
  protected static void nativeUiViewTermsOfService(int state) {
    NativeCalls.record("N2ZalvovanSUiView.nativeUiViewTermsOfService", state);
  }

  @Implementation
  protected static void nativeUiViewSelfCertification(int state) {
    NativeCalls.record("N2ZalvovanSUiView.nativeUiViewSelfCertification", state);
  }

  @Implementation
  protected static void nativeUiViewGameReview(int state) {
    NativeCalls.record("N2ZalvovanSUiView.nativeUiViewGameReview", state);
  }
}
