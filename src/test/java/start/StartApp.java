/*
 * The start: Robolectric plays the Android host. It creates the application and the launcher
 * activity through create, start and resume, prints what the app logged and the calls it handed
 * to the game's native side, then pauses, stops and destroys it and prints what followed.
 * Run: mvn -B -q test -Dtest=StartApp
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;

import java.util.List;
import java.util.Set;

import nativeside.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** Tags the host (Robolectric's Android) logs under, left out of what the app logged. */
    private static final Set<String> HOST_TAGS = Set.of("OverlayConfig", "LifecycleMonitor", "WindowOnBackDispatcher");

    private int logsShown = 0;
    private int callsShown = 0;

    @Test
    public void start() {
        NativeCalls.reset();
        System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass().getName());
        ActivityController<ModooMarbleKakao> app = Robolectric.buildActivity(ModooMarbleKakao.class);
        app.create().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        show("create, start, resume");
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        show("pause, stop, destroy");
    }

    private void show(String phase) {
        System.out.println("== " + phase + ": the app logged");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsShown, logs.size())) {
            if (!HOST_TAGS.contains(item.tag)) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        logsShown = logs.size();
        System.out.println("== " + phase + ": calls handed to the native side");
        List<NativeCalls.Call> calls = NativeCalls.all();
        for (NativeCalls.Call call : calls.subList(callsShown, calls.size())) {
            System.out.println("  " + call);
        }
        callsShown = calls.size();
    }
}
