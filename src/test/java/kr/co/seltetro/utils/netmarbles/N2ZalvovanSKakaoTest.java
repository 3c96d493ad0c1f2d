/*
 * Robolectric tests drive the Kakao bridge's static J-methods and check what reaches the game
 * through the callbacks recorded in NativeCalls. setUp builds the activity, seeds a local Kakao
 * account with two friends, creates and signs in the session, and connects the "kakaoGame" channel
 * against a local HTTP server that answers every path with errorCode 0. Every test therefore
 * starts from a connected Kakao channel. Callbacks can be posted to the main looper or arrive
 * after background work, so the helpers idle the looper before reading, and image sends poll with
 * short sleeps. Friend pickers and the receive-message prompt are answered through
 * ShadowAlertDialog.
 */
package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kakaogame.KGLocalAccount;
import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;
import com.zalvovan.core.SessionImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import nativeside.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSKakaoTest {
    /**
     * Prefix of the callback names the Kakao bridge records, so K + "nativeKakaoInviteResult"
     * matches the name NativeCalls stores.
     */
    private static final String K = "N2ZalvovanSKakao.";
    private ModooMarbleKakao activity;

    @Before
    public void setUp() throws Exception {
        // Clears calls kept from earlier tests, so counts taken with named(...).size() start from
        // zero.
        NativeCalls.reset();
        activity = Robolectric.buildActivity(ModooMarbleKakao.class).setup().get();
        // Ann (7002) is added with the final flag true and Bob (7003) with it false; the tests
        // expect Bob to show message_blocked 1 and to refuse messages.
        KGLocalAccount.setUp(activity, 7001, "kg-7001", "Me", "http://127.0.0.1/me.png", "uuid-7001", "member-7001", true);
        KGLocalAccount.addFriend(7002, "kg-7002", "Ann", "http://127.0.0.1/ann.png", "uuid-7002", true);
        KGLocalAccount.addFriend(7003, "kg-7003", "Bob", "", "uuid-7003", false);
        N2ZalvovanSSession.JcreateSession();
        idle();
        // The Kakao account signs in through the session's "kakaoGame" channel; the auth gateway
        // that binds it is this test's own server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the OS choose a free port, which is read back when the base URL is built.
        server.createContext("/", exchange -> {
            byte[] body = "{\"errorCode\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both gateway URLs point at the same server because it answers every path alike.
        SessionImpl.getInstance().setUrl("gatewayUrl_kakaov3", base);
        SessionImpl.getInstance().setUrl("gatewayUrlAuth", base);
        N2ZalvovanSSession.JSignIn();
        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        // The connect completes after an HTTP round trip, so this polls up to 300 times at 10 ms
        // (about 3 s), idling each turn so a callback posted to the main thread gets recorded.
        for (int i = 0; i < 300 && NativeCalls.last("N2ZalvovanSSession.nativeConnectToChannel") == null; i++) {
            Thread.sleep(10);
            idle();
        }
        server.stop(0);
        // Every test relies on this connect having succeeded.
        assertEquals(true, NativeCalls.last("N2ZalvovanSSession.nativeConnectToChannel").args[0]);
    }

    /**
     * Runs every task queued on Robolectric's paused main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a callback posted to the main thread is recorded before the read; the result
     * is null when nothing was recorded under that name.
     */
    private static NativeCalls.Call last(String name) {
        idle();
        return NativeCalls.last(name);
    }

    /**
     * Presses a button of the most recently shown alert dialog, which must exist, then idles so
     * the click's callbacks run.
     */
    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void profileFriendsInvitesMessagesAndUnregisterReachTheGame() throws Exception {
        // My-info fans out to three JNIGateway callbacks: push server data, token info and my
        // info, built from the session's player ID and game token.
        N2ZalvovanSKakao.JgetKakaoMyInfo();
        NativeCalls.Call push = last("JNIGateway.nativeSetPushServerData");
        assertEquals(SessionImpl.getInstance().getPlayerID(), push.args[0]);
        assertEquals("modoomarble", push.args[1]);
        JsonObject token = JsonParser.parseString((String) last("JNIGateway.nativeSetTokenInfo").args[0]).getAsJsonObject();
        assertEquals("modoomarble-local", token.get("clientKey").getAsString());
        assertEquals(com.kakaogame.KGSession.getAccessToken(), token.get("token").getAsString());
        // The my-info JSON is the second argument of nativeSetMyInfo.
        JsonObject me = JsonParser.parseString((String) last("JNIGateway.nativeSetMyInfo").args[1]).getAsJsonObject();
        assertEquals("Me", me.get("nickname").getAsString());
        assertEquals("kg-7001", me.get("user_id").getAsString());
        assertEquals("member-7001", me.get("MemberKey").getAsString());
        assertEquals(SessionImpl.getInstance().getGameToken(), me.get("game_token").getAsString());
        assertEquals("kg-7001", ModooMarbleKakao.mstrKakaoID);

        N2ZalvovanSKakao.JgetKakaoFriendList();
        JsonObject friends = JsonParser.parseString((String) last("JNIGateway.nativeFriendInfo").args[0]).getAsJsonObject();
        // Two friends, as added in setUp; index 1 is Bob, added with the flag false.
        assertEquals(2, friends.get("friends_count").getAsInt());
        assertEquals(1, friends.getAsJsonArray("app_friends_info").get(1).getAsJsonObject().get("message_blocked").getAsInt());

        // With the first flag false a single-choice list appears; picking item 1 (Bob) reports 0,
        // his uuid and 9.
        N2ZalvovanSKakao.JInviteKakaoFriendPicker(false, false, "join", "{\"room\":\"7\"}");
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertArrayEquals(new Object[] {0, "uuid-7003", 9}, last(K + "nativeKakaoInviteResult").args);
        // With the first flag true a multi-choice list appears; checking both rows and pressing
        // the positive button returns both uuids, in list order, as the second argument.
        N2ZalvovanSKakao.JInviteKakaoFriendPicker(true, true, "join", "{}");
        idle();
        AlertDialog multi = ShadowAlertDialog.getLatestAlertDialog();
        multi.getListView().performItemClick(null, 0, 0);
        multi.getListView().performItemClick(null, 1, 1);
        click(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[] {"uuid-7002", "uuid-7003"}, (String[]) last(K + "nativeKakaoInviteMultiResult").args[1]);

        N2ZalvovanSKakao.JsetKakaoReceiveMessage();
        idle();
        // Pressing the negative button in the receive-message prompt sends my info a second time
        // with message_blocked set to 1.
        click(DialogInterface.BUTTON_NEGATIVE);
        JsonObject blocked = JsonParser.parseString((String) last("JNIGateway.nativeSetMyInfo").args[1]).getAsJsonObject();
        assertEquals(1, blocked.get("message_blocked").getAsInt());
        assertEquals(2, NativeCalls.named("JNIGateway.nativeSetMyInfo").size());

        // The text message goes to Ann; its template ID and the "exec=1" value show up in the
        // local account's last sent message.
        N2ZalvovanSKakao.JsendKakaoMessage("kg-7002", "tpl-1", "exec=1", "{\"title\":\"hi\"}");
        assertEquals(true, last(K + "nativeKakaoSendMessage").args[0]);
        KGLocalAccount.SentMessage sent = KGLocalAccount.getSentMessages().get(KGLocalAccount.getSentMessages().size() - 1);
        assertEquals("tpl-1", sent.templateId);
        assertEquals("exec=1", sent.params.get("executeURL"));

        // A 4x4 PNG in the cache dir serves as the image to upload.
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        N2ZalvovanSKakao.JsendKakaoMessageWithBitmap("kg-7002", "tpl-2", image.getPath(), "exec=2", "{}");
        // The image is uploaded in the background, so this waits for a second
        // nativeKakaoSendMessage call (the first came from the text message above), for up to
        // about 3 s.
        for (int i = 0; i < 300 && NativeCalls.named(K + "nativeKakaoSendMessage").size() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(true, last(K + "nativeKakaoSendMessage").args[0]);
        sent = KGLocalAccount.getSentMessages().get(KGLocalAccount.getSentMessages().size() - 1);
        // The sent message's ${first_image} parameter holds the first uploaded image.
        assertEquals(KGLocalAccount.getUploadedImages().get(0), sent.params.get("${first_image}"));
        // The image send leaves one file in the external cache dir, and the remove-cache call
        // deletes it.
        assertEquals(1, activity.getExternalCacheDir().listFiles().length);
        N2CustomKakao1.Jn2CustomKakao1RemoveCache();
        idle();
        assertEquals(0, activity.getExternalCacheDir().listFiles().length);

        N2ZalvovanSKakao.JkakaoUnregister();
        assertArrayEquals(new Object[] {true, "", 0}, last(K + "nativeKakaoUnregister").args);
    }

    @Test
    public void sendAndInviteFailuresReachTheGameWithTheirCodes() {
        // With the friend list loaded, the test expects code -4 for an ID that is not a friend and
        // 7202 with a false flag for Bob.
        N2ZalvovanSKakao.JgetKakaoFriendList();
        idle();
        N2ZalvovanSKakao.JsendKakaoMessage("kg-9999", "tpl", "exec", "{}");
        JsonObject unknown = JsonParser.parseString((String) last(K + "nativeKakaoSendMessage").args[1]).getAsJsonObject();
        assertEquals(-4, unknown.get("code").getAsInt());
        N2ZalvovanSKakao.JsendKakaoMessage("kg-7003", "tpl", "exec", "{}");
        JsonObject refused = JsonParser.parseString((String) last(K + "nativeKakaoSendMessage").args[1]).getAsJsonObject();
        assertEquals(7202, refused.get("code").getAsInt());
        assertFalse((Boolean) NativeCalls.last(K + "nativeKakaoSendMessage").args[0]);

        N2ZalvovanSKakao.JInviteKakaoFriendPicker(false, false, "join", "{}");
        idle();
        // Dismissing the picker without choosing reports 1, an empty uuid and 0.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertArrayEquals(new Object[] {1, "", 0}, last(K + "nativeKakaoInviteResult").args);

        // Once the channel is disconnected, my-info sends no nativeSetMyInfo and the picker
        // reports 1, "", 0.
        N2ZalvovanSSession.JdisconnectFromChannel("kakaoGame");
        N2ZalvovanSKakao.JgetKakaoMyInfo();
        N2ZalvovanSKakao.JInviteKakaoFriendPicker(false, true, "join", "{}");
        assertTrue(NativeCalls.named("JNIGateway.nativeSetMyInfo").isEmpty());
        assertArrayEquals(new Object[] {1, "", 0}, last(K + "nativeKakaoInviteResult").args);
    }

    /** Sends an image message to the friend and waits for the first answer the game gets. */
    private NativeCalls.Call sendImage(String receiverId) throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        N2ZalvovanSKakao.JsendKakaoMessageWithBitmap(receiverId, "tpl-3", image.getPath(), "exec=3", "{}");
        // Waits, for up to about 3 s, for the first answer from the background send.
        for (int i = 0; i < 300 && NativeCalls.named(K + "nativeKakaoSendMessage").isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The extra 200 ms gives a second callback, if one comes, time to be recorded before the
        // caller counts them.
        Thread.sleep(200);
        return last(K + "nativeKakaoSendMessage");
    }

    @Test
    public void imageMessageFailuresReachTheGameOnce() throws Exception {
        N2ZalvovanSKakao.JgetKakaoFriendList();
        idle();
        // Drops the calls made so far so the counts below include only the image sends.
        NativeCalls.reset();
        // The friend does not take game messages.
        NativeCalls.Call blocked = sendImage("kg-7003");
        assertFalse((Boolean) blocked.args[0]);
        assertEquals(-8, JsonParser.parseString((String) blocked.args[1]).getAsJsonObject().get("code").getAsInt());
        assertEquals(1, NativeCalls.named(K + "nativeKakaoSendMessage").size());

        // The upload fails: only that failure reaches the game, and no message goes out.
        NativeCalls.reset();
        // With no active network the upload fails: the game gets code -7 once, and the local
        // account records no sent message.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        JsonObject failed = JsonParser.parseString((String) sendImage("kg-7002").args[1]).getAsJsonObject();
        assertEquals(-7, failed.get("code").getAsInt());
        assertEquals(1, NativeCalls.named(K + "nativeKakaoSendMessage").size());
        assertTrue(KGLocalAccount.getSentMessages().isEmpty());
    }
}
