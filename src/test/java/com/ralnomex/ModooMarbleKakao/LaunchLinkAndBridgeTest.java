/*
 * Checks how launch and new-intent links reach native code, and how JNIPlatformBridge passes JSON
 * both ways. A link arrives either as the launch intent through launch(uri), which also checks
 * that the manifest routes it to ModooMarbleKakao, or through controller.newIntent on the running
 * activity. Room invites and web-event invites are held until JNIGateway.KakaoGetRunParam asks for
 * them. Push links and invite deep links are sent to native without a request. Every check reads
 * the recorded calls by name after idle().
 */
package com.ralnomex.ModooMarbleKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import kr.co.seltetro.JNIPlatformBridge.JNIPlatformBridge;
import kr.co.seltetro.utils.JNIGateway;

import nativeside.NativeCalls;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchLinkAndBridgeTest extends AppTestBase {
    private static final String RUN_PARAM = "JNIGateway.nativeRunParam";
    private static final String WEB_EVENT = "JNIGateway.nativeWebEventRunParam";
    /**
     * TO_NATIVE is the native call that carries a JSON string from Java.
     */
    private static final String TO_NATIVE = "JNIPlatformBridge.NativeFuncSendJavaToNative";

    @Test
    public void roomInviteAtLaunchIsDeliveredOnRequest() {
        launch("momak://run?InviteTime=1700000000123&Group=3&Channel=7&RoomSeq=9000000000&Room=12&DataCenter=2&MapNo=5");
        // The launch sends nothing by itself; the room invite waits for KakaoGetRunParam.
        assertEquals(0, calls(RUN_PARAM).size());
        JNIGateway.KakaoGetRunParam();
        idle();
        // The values come in a fixed order: InviteTime, Group, Channel, RoomSeq, Room, DataCenter,
        // MapNo. InviteTime and RoomSeq are longs and the rest are ints. RoomSeq=9000000000 is
        // above Integer.MAX_VALUE (2147483647), so it only fits as a long.
        assertEquals(List.of(args(1700000000123L, 3, 7, 9000000000L, 12, 2, 5)), calls(RUN_PARAM));
    }

    @Test
    public void newIntentLinksAndTheirRules() {
        launch(null);
        // the web-event invite through onNewIntent
        newIntent("momak://run?FriendInviteCode=CODE1&InviteUserKakaoID=kid9");
        JNIGateway.KakaoGetRunParam();
        idle();
        // The web-event invite delivers FriendInviteCode, then InviteUserKakaoID, both as strings.
        assertEquals(List.of(args("CODE1", "kid9")), calls(WEB_EVENT));
        // a room invite without a channel, or a web event without a Kakao id, delivers nothing
        NativeCalls.reset();
        newIntent("momak://run?InviteTime=1&Group=1&RoomSeq=1");
        JNIGateway.KakaoGetRunParam();
        newIntent("momak://run?FriendInviteCode=CODE2");
        JNIGateway.KakaoGetRunParam();
        idle();
        assertEquals(0, calls(RUN_PARAM).size() + calls(WEB_EVENT).size());
        // a delivered room invite is not delivered twice
        newIntent("momak://run?InviteTime=1&Group=1&Channel=1&RoomSeq=1");
        JNIGateway.KakaoGetRunParam();
        JNIGateway.KakaoGetRunParam();
        idle();
        assertEquals(1, calls(RUN_PARAM).size());
        // a push link reaches native as protocol 1000 at once; without ExtraData nothing is sent
        NativeCalls.reset();
        newIntent("momak://run?ParamType=Push&ExtraData=x");
        newIntent("momak://run?ParamType=Push");
        idle();
        // The ExtraData value becomes the JSON "value" field: "x" gives
        // {"protocol":1000,"value":"x"}, sent with no KakaoGetRunParam call.
        assertEquals(List.of(args("{\"protocol\":1000,\"value\":\"x\"}")), calls(TO_NATIVE));
    }

    @Test
    public void appsFlyerInviteLinkAtStartOrIntoTheRunningGameReachesNative() {
        launch("https://invite.onelink.example/6eW5?pid=af_app_invites&deep_link_value=bookmark"
                + "&deep_link_sub1=77&deep_link_sub2=88");
        // deep_link_sub1 and deep_link_sub2 arrive as two longs, 77 and 88, during launch itself.
        assertEquals(List.of(args(77L, 88L)), calls("JNIGateway.NativeInviteFriendUID"));

        // the link that opens the running singleTop activity: pause, onNewIntent, resume
        NativeCalls.reset();
        controller.pause();
        newIntent("https://invite.onelink.example/6eW5?pid=af_app_invites&deep_link_value=bookmark"
                + "&deep_link_sub1=31337&deep_link_sub2=20240229");
        controller.resume();
        idle();
        assertEquals(List.of(args(31337L, 20240229L)), calls("JNIGateway.NativeInviteFriendUID"));
        // a resume without a new link delivers nothing
        controller.pause().resume();
        idle();
        assertEquals(1, calls("JNIGateway.NativeInviteFriendUID").size());
    }

    @Test
    public void appsFlyerDeepLinkRules() {
        // another deep link value, another media source, a missing sub value or no deep link: nothing
        String[] links = {
                "https://invite.onelink.example/6eW5?pid=af_app_invites&deep_link_value=shop&deep_link_sub1=1&deep_link_sub2=2",
                "https://invite.onelink.example/6eW5?pid=other&deep_link_value=bookmark&deep_link_sub1=1&deep_link_sub2=2",
                "https://invite.onelink.example/6eW5?pid=af_app_invites&deep_link_value=bookmark&deep_link_sub1=1",
                "https://invite.onelink.example/6eW5?pid=af_app_invites&deep_link_value=bookmark&deep_link_sub1=x&deep_link_sub2=2",
                null};
        // Each link gets a fresh launch, and finish() tears down each activity before the next.
        // The links cover another deep_link_value, another pid, a missing sub2, a non-numeric sub1
        // ("x") and a plain start. controller is then set to null, so the @After finish does not
        // tear down the last activity a second time.
        for (String link : links) {
            launch(link);
            assertEquals(link, 0, calls("JNIGateway.NativeInviteFriendUID").size());
            finish();
        }
        controller = null;
    }

    @Test
    public void nativeMessage999ShowsDialogAndJavaMessagesGoOnRenderThread() {
        launch(null);
        // Protocol 999 shows an AlertDialog with the JSON's title and msg.
        JNIPlatformBridge.SendNativeToJava("{\"protocol\":999,\"title\":\"Notice\",\"msg\":\"Hello\"}");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", shadow(dialog).getTitle().toString());
        assertEquals("Hello", shadow(dialog).getMessage().toString());

        NativeCalls.reset();
        JNIPlatformBridge.SendJavaToNative("{\"protocol\":1002}");
        // SendJavaToNative does not reach native at once. The count is zero before idle(), and the
        // unchanged message arrives only after the queue has run.
        assertEquals(0, calls(TO_NATIVE).size());
        idle();
        assertEquals(List.of(args("{\"protocol\":1002}")), calls(TO_NATIVE));
    }

    @Test
    public void nativeMessageRules() {
        launch(null);
        JNIPlatformBridge.SendNativeToJava("{\"protocol\":999,\"title\":\"T\",\"msg\":\"M\"}");
        idle();
        // The first dialog is kept, and each dropped message must leave it as the latest dialog.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // other protocols, no protocol and malformed JSON are dropped
        for (String json : new String[] {"{\"protocol\":1000,\"title\":\"T\"}", "{\"title\":\"T\"}", "{protocol:", "[999]"}) {
            JNIPlatformBridge.SendNativeToJava(json);
            idle();
            // The JSON is the assertion message, so a failing case names its input.
            assertSame(json, shown, ShadowAlertDialog.getLatestAlertDialog());
        }
        // a title without msg still shows, with the message "1"
        JNIPlatformBridge.SendNativeToJava("{\"protocol\":999,\"title\":\"Only\"}");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog appears, so a 999 message with only a title is accepted.
        assertNotSame(shown, dialog);
        assertEquals("Only", shadow(dialog).getTitle().toString());
        assertEquals("1", shadow(dialog).getMessage().toString());
    }

    private static ShadowAlertDialog shadow(AlertDialog dialog) {
        // Shadow.extract gives the ShadowAlertDialog behind the dialog, which is how its title and
        // message are read.
        return org.robolectric.shadow.api.Shadow.extract(dialog);
    }

    private void newIntent(String uri) {
        // These are VIEW intents without the BROWSABLE category, handed to the running activity
        // through onNewIntent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
