/*
 * Stand-in for the game's native side of kr.co.seltetro.f3render.F3VideoActivity: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "kr.co.seltetro.f3render.F3VideoActivity")
public class ShadowF3VideoActivity {
  @Implementation
  protected static void nativeOnBackKeyPressed() {
    NativeCalls.record("F3VideoActivity.nativeOnBackKeyPressed");
  }

  @Implementation
  protected static void nativeOnPlaying() {
    NativeCalls.record("F3VideoActivity.nativeOnPlaying");
  }

  @Implementation
  protected static void nativeOnStopped() {
    NativeCalls.record("F3VideoActivity.nativeOnStopped");
  }

  @Implementation
  protected static void nativeOnPaused() {
    NativeCalls.record("F3VideoActivity.nativeOnPaused");
  }

  @Implementation
  protected static void nativeOnTouched() {
    NativeCalls.record("F3VideoActivity.nativeOnTouched");
  }

  @Implementation
  protected static void nativeOnDestroy() {
    NativeCalls.record("F3VideoActivity.nativeOnDestroy");
  }

  @Implementation
  protected static void nativeOnCompleted() {
    NativeCalls.record("F3VideoActivity.nativeOnCompleted");
  }

  @Implementation
  protected static void nativeOnError(String what) {
    NativeCalls.record("F3VideoActivity.nativeOnError", what);
  }

  /**
   * Gives the answer set for this name, else false; a null or non-Boolean answer throws.
   */
  @Implementation
  protected static boolean nativeScalingModeAspectFit() {
    return (Boolean) NativeCalls.answer(NativeCalls.record("F3VideoActivity.nativeScalingModeAspectFit"), false);
  }

  /**
   * Same as above, under its own answer name.
   */
  @Implementation
  protected static boolean nativeScalingModeAspectFill() {
    return (Boolean) NativeCalls.answer(NativeCalls.record("F3VideoActivity.nativeScalingModeAspectFill"), false);
  }
}
