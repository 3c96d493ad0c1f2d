/*
 * Platform helpers of the f3render module: keeps the application and the main activity that the
 * launcher activity hands over at start, and puts text on the clipboard on the UI thread.
 */
package kr.co.seltetro.f3render;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class F3PlatformUtil {
    private static Application mApplication = null;
    private static Activity mMainActivity = null;

    public static void initialize(Application application, Activity mainActivity) {
        mApplication = application;
        mMainActivity = mainActivity;
    }

    public static Activity getMainActivity() {
        return mMainActivity;
    }

    public static void setClipboardString(final String text) {
        final Activity activity = mMainActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("F3PlatformUtil", text));
            }
        });
    }
}
