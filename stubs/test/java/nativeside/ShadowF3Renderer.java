/*
 * Stand-in for the game's native side of kr.co.seltetro.f3render.F3Renderer: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "kr.co.seltetro.f3render.F3Renderer")
public class ShadowF3Renderer {
  @Implementation
  protected static void nativeCreateInstance() {
    NativeCalls.record("F3Renderer.nativeCreateInstance");
  }

  @Implementation
  protected static void nativeCleanup() {
    NativeCalls.record("F3Renderer.nativeCleanup");
  }

  @Implementation
  protected static void nativeInit(int w, int h) {
    NativeCalls.record("F3Renderer.nativeInit", w, h);
  }

  @Implementation
  protected static void nativeRestore() {
    NativeCalls.record("F3Renderer.nativeRestore");
  }

  @Implementation
  protected static void nativeResize(int w, int h) {
    NativeCalls.record("F3Renderer.nativeResize", w, h);
  }

  @Implementation
  protected static void nativeRender() {
    NativeCalls.record("F3Renderer.nativeRender");
  }

  @Implementation
  protected static void nativeTouchesBegin(int id, float x, float y) {
    NativeCalls.record("F3Renderer.nativeTouchesBegin", id, x, y);
  }

  @Implementation
  protected static void nativeTouchesEnd(int id, float x, float y) {
    NativeCalls.record("F3Renderer.nativeTouchesEnd", id, x, y);
  }

  @Implementation
  protected static void nativeTouchesCancel(int[] id, float[] x, float[] y) {
    NativeCalls.record("F3Renderer.nativeTouchesCancel", id, x, y);
  }

  @Implementation
  protected static void nativeTouchesMove(int[] id, float[] x, float[] y) {
    NativeCalls.record("F3Renderer.nativeTouchesMove", id, x, y);
  }

  /**
   * Gives the answer set for this name, else false, not a native result; a null or non-Boolean
   * answer throws.
   */
  @Implementation
  protected static boolean nativeKeyDown(int keyCode) {
    return (Boolean) NativeCalls.answer(NativeCalls.record("F3Renderer.nativeKeyDown", keyCode), false);
  }

  @Implementation
  protected static void nativeOnPause() {
    NativeCalls.record("F3Renderer.nativeOnPause");
  }

  @Implementation
  protected static void nativeOnResume() {
    NativeCalls.record("F3Renderer.nativeOnResume");
  }

  @Implementation
  protected static void nativeInsertText(String text) {
    NativeCalls.record("F3Renderer.nativeInsertText", text);
  }

  @Implementation
  protected static void nativeDeleteBackward() {
    NativeCalls.record("F3Renderer.nativeDeleteBackward");
  }

  /**
   * Gives the answer set for this name, else null; a non-String answer makes the cast throw.
   */
  @Implementation
  protected static String nativeGetContentText() {
    return (String) NativeCalls.answer(NativeCalls.record("F3Renderer.nativeGetContentText"), null);
  }
}
