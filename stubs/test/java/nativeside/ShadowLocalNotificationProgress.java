/*
 * Stand-in for the game's native side of kr.co.seltetro.notification.progress.LocalNotificationProgress: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value. It plays a patch download
 * in four steps: each nativeUpdatePatchValue moves the progress 25 of 100 further with a message,
 * and once 100 is reached nativeIsPatchEnd answers true with the finished state (unless a test set
 * its answer).
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import kr.co.seltetro.notification.progress.LocalNotificationProgress.*;

@Implements(className = "kr.co.seltetro.notification.progress.LocalNotificationProgress")
public class ShadowLocalNotificationProgress {
  public static final int STEP = 25;

  /** How far the patch is: one step per update asked for since the calls were last reset. */
  private static int patched() {
    return Math.min(100, STEP * NativeCalls.named("LocalNotificationProgress.nativeUpdatePatchValue").size());
  }

  @Implementation
  protected static boolean nativeIsPatchEnd(ProgressValue value) {
    boolean end = (Boolean) NativeCalls.answer(NativeCalls.record("LocalNotificationProgress.nativeIsPatchEnd", value), patched() >= 100);
    if (end) {
      value.max = 100;
      value.progress = 100;
      value.message = "Patch complete";
    }
    return end;
  }

  @Implementation
  protected static void nativeUpdatePatchValue(ProgressValue value) {
    NativeCalls.record("LocalNotificationProgress.nativeUpdatePatchValue", value);
    value.max = 100;
    value.progress = patched();
    value.message = "Downloading patch " + value.progress + "%";
  }

  @Implementation
  protected static void nativeUserRemoveProgress(int requestCode) {
    NativeCalls.record("LocalNotificationProgress.nativeUserRemoveProgress", requestCode);
  }
}
