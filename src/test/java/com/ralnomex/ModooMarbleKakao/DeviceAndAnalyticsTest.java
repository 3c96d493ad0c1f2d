/*
 * Drives JNIGateway's device, analytics and invite helpers on a launched activity. It checks their
 * effects through Android test shadows and the recorded CrashReport and AppsFlyerLib state:
 * started intents, killed processes, the vibrator, package icons and the clipboard. Each test
 * starts with launch(null) from AppTestBase, which resets the recorded native calls and builds the
 * activity from a plain MAIN intent. Most tests then call idle(), so that work posted to the main
 * looper has run before results are read.
 */
package com.ralnomex.ModooMarbleKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;

import com.appsflyer.AppsFlyerLib;
import com.uqm.crashsight.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.seltetro.utils.AppInfo;
import kr.co.seltetro.utils.JNIGateway;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVibrator;

public class DeviceAndAnalyticsTest extends AppTestBase {
    @Test
    public void urlLinkOpensTheBrowser() {
        launch(null);
        JNIGateway.UrlLink("https://notice.example/board?id=3");
        // The intent is read only after idle(). getNextStartedActivity returns null when nothing
        // was started, so a missing browser launch fails at getAction with a NullPointerException,
        // not with an assertion message.
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://notice.example/board?id=3", intent.getDataString());
    }

    @Test
    public void gameGuardEndsTheProcessOnlyWhenAPackageNameMatches() {
        launch(null);
        // ShadowProcess keeps its killed-process records across calls, so they are cleared before
        // the negative check; otherwise an earlier kill would make wasKilled true here.
        ShadowProcess.clearKilledProcesses();
        // No installed package carries "speedhack" in its name yet, so the process must survive
        // this call.
        JNIGateway.GameGuard("speedhack");
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tools.speedhack.pro";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The installed name holds "speedhack" only as a middle segment, so the second call shows
        // that a match inside a longer package name is enough to end the process.
        shadowOf(activity.getPackageManager()).installPackage(info);
        JNIGateway.GameGuard("speedhack");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Cleared again, so this kill does not show up in later wasKilled checks.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void deviceHelpers() throws Exception {
        launch(null);
        JNIGateway.PlayVibrate();
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertEquals(500, vibrator.getMilliseconds());

        String first;
        // The expected value comes from the first line of /proc/meminfo on the machine running the
        // test. Stripping every non-digit turns "MemTotal: 16384000 kB" into 16384000, and integer
        // division by 1024 gives 16000.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            first = reader.readLine();
        }
        long kb = Long.parseLong(first.replaceAll("[^0-9]", ""));
        assertEquals((int) (kb / 1024), JNIGateway.getMemoryInfo());
        // This guards against both sides agreeing on 0, which would happen for a reading under
        // 1024 kB.
        assertTrue(JNIGateway.getMemoryInfo() > 0);

        // getJavaActivity must return the very instance that was launched. connectGooglePlus
        // reports false, and video recording is reported as supported.
        assertSame(activity, JNIGateway.getJavaActivity());
        assertFalse(JNIGateway.connectGooglePlus());
        assertTrue(JNIGateway.getIsSupportVideoRecord());
    }

    @Test
    public void appIconComesAsSizeHeaderAndPixels() {
        launch(null);
        // Width and height differ (6 by 4), so a header with the two swapped fails on the first
        // two reads.
        Bitmap square = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        square.eraseColor(0xFF2A7DE1);
        shadowOf(activity.getPackageManager()).setApplicationIcon("com.other.game",
                new BitmapDrawable(activity.getResources(), square));
        byte[] icon = AppInfo.getAppIcon("com.other.game");
        // The icon is an 8-byte header of two little-endian ints, width then height, followed by 4
        // bytes per pixel: 8 + 6*4*4 = 104 bytes.
        ByteBuffer bytes = ByteBuffer.wrap(icon).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(6, bytes.getInt());
        assertEquals(4, bytes.getInt());
        assertEquals(8 + 6 * 4 * 4, icon.length);
        // An unknown package yields null, not an empty array.
        assertNull(AppInfo.getAppIcon("no.such.package"));
    }

    @Test
    public void crashSightGetsCustomLogsAndErrorReports() {
        launch(null);
        JNIGateway.CrashSightCustomLog("stage", "12");
        assertEquals("12", CrashReport.getUserData().get("stage"));

        // The list comes from a static accessor, so the new report is taken at the old size as
        // index and not at 0.
        int before = CrashReport.getPostedExceptions().size();
        // The second argument is split on "|". Only segments holding "::" become extra info, keyed
        // by a running count of the kept segments plus the part before the first "::", and valued
        // by the next part. "user::7|broken|item::sword::x|" thus gives "0. user" to "7" and "1.
        // item" to "sword"; "broken" and the trailing empty segment add nothing.
        JNIGateway.PostErrorMsg("https://api.example/verify", "user::7|broken|item::sword::x|", "E42");
        CrashReport.PostedException report = CrashReport.getPostedExceptions().get(before);
        assertEquals(4, report.category);
        assertEquals("https://api.example/verify", report.errorType);
        assertEquals("Verify Failure", report.errorMsg);
        assertEquals("E42", report.stack);
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("0. user", "7");
        expected.put("1. item", "sword");
        assertEquals(expected, report.extraInfo);
        assertEquals("1.0", CrashReport.getAppVersion());
    }

    @Test
    public void appsFlyerUserIdAndEvents() {
        launch(null);
        // The id and the event are read back from the AppsFlyerLib singleton. The event is checked
        // as the last one recorded, since other calls may have added events before it, and the dev
        // key must equal the appsflyer_dev_key string resource.
        JNIGateway.SetAppsFlyerCUID("user-77");
        JNIGateway.AppsFlyerEvent("tutorial_done");
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        assertEquals("user-77", appsFlyer.getCustomerUserId());
        assertEquals("tutorial_done", appsFlyer.getEvents().get(appsFlyer.getEvents().size() - 1).name);
        assertEquals(activity.getString(R.string.appsflyer_dev_key), appsFlyer.getDevKey());
    }

    @Test
    public void inviteLinkGoesToTheClipboard() {
        launch(null);
        // With the one-link id "6eW5", the clipboard gets a short form built from that id and the
        // fourth argument "mm7", and the other arguments are dropped.
        JNIGateway.MakeAppsFlyerUserInvite("6eW5", "bookmark", "1001", "mm7", "20240101");
        idle();
        assertEquals("https://invite.onelink.example/6eW5/mm7", clipboard());
    }

    @Test
    public void inviteLinkRules() {
        launch(null);
        // a link of another one-link id is copied as generated
        JNIGateway.MakeAppsFlyerUserInvite("Zz9", "bookmark", "1001", "mm7", "20240101");
        idle();
        // The long link shows how the arguments map: the first goes into the path, the second to
        // deep_link_value, the third to deep_link_sub1, the fifth to deep_link_sub2 and the fourth
        // to af_custom_shortlink.
        assertEquals("https://go.onelink.me/Zz9?pid=af_app_invites&af_dp=nmmomak://&deep_link_value=bookmark"
                + "&deep_link_sub1=1001&deep_link_sub2=20240101&af_custom_shortlink=mm7", clipboard());
        // a missing argument makes no link
        JNIGateway.MakeAppsFlyerUserInvite("6eW5", "bookmark", null, "mm8", "20240101");
        idle();
        // Only the prefix is checked: the null third argument must leave the previous link on the
        // clipboard.
        assertTrue(clipboard().startsWith("https://go.onelink.me/Zz9?"));
    }

    private String clipboard() {
        // getPrimaryClip returns null when nothing was copied, so a missing copy fails here with a
        // NullPointerException.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
