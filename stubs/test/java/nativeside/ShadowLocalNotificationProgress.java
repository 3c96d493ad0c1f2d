/*
 * Stand-in for the game's native side of kr.co.seltetro.notification.progress.LocalNotificationProgress: records each native call with its
 * arguments (NativeCalls) and answers the natives that return a value.
 */
package nativeside;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import kr.co.seltetro.notification.progress.LocalNotificationProgress.*;

@Implements(className = "kr.co.seltetro.notification.progress.LocalNotificationProgress")
public class ShadowLocalNotificationProgress {
  @Implementation
  protected static boolean nativeIsPatchEnd(ProgressValue value) {
    return (Boolean) NativeCalls.answer(NativeCalls.record("LocalNotificationProgress.nativeIsPatchEnd", value), false);
  }

  @Implementation
  protected static void nativeUpdatePatchValue(ProgressValue value) {
    NativeCalls.record("LocalNotificationProgress.nativeUpdatePatchValue", value);
  }

  @Implementation
  protected static void nativeUserRemoveProgress(int requestCode) {
    NativeCalls.record("LocalNotificationProgress.nativeUserRemoveProgress", requestCode);
  }
}
