/*
 * Robolectric tests drive the session bridge's J-methods and check the callbacks recorded in
 * NativeCalls. setUp starts a local HTTP server that logs each request path and answers paths
 * ending in "/upgrade" with upgradeStatus/upgradeBody and all other paths with
 * bindStatus/bindBody. It then points the Kakao gateway URL at "/gateway" and the auth URL at
 * "/auth" on that server. Tests change those fields to steer the Kakao connect, and awaitCall
 * polls NativeCalls while idling the main looper, because connects, sign-ins and OTP calls finish
 * off the calling thread. The tests cover sign-in, channel connect, disconnect and conflicts,
 * ciphers, and OTP issuing, copying and restriction.
 */
package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kakaogame.KGSession;
import com.sun.net.httpserver.HttpServer;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.LogImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.kakao.KakaoImplVer3;
import com.zalvovan.uiview.gamereview.ErrorReviewDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;

import nativeside.NativeCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSSessionTest {
    private static final String S = "N2ZalvovanSSession.";
    private HttpServer server;
    /**
     * Filled by the server's handler thread, hence the synchronized add; tests read it to count
     * and check the gateway requests.
     */
    private final List<String> requests = new ArrayList<>();
    /** The answer of the test's auth/gateway server to the upgrade and to the channel binding. */
    private volatile int upgradeStatus = 200, bindStatus = 200;
    /**
     * Volatile because the server thread reads these while the test thread changes them between
     * connects.
     */
    private volatile String upgradeBody = "{\"errorCode\":0}", bindBody = "{\"errorCode\":0}";

    @Before
    public void setUp() throws Exception {
        NativeCalls.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(path);
            }
            // The path alone decides which status and body pair answers.
            boolean upgrade = path.endsWith("/upgrade");
            byte[] body = (upgrade ? upgradeBody : bindBody).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(upgrade ? upgradeStatus : bindStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Robolectric.buildActivity(ModooMarbleKakao.class).setup();
        N2ZalvovanSSession.JcreateSession();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        SessionImpl.getInstance().setUrl("gatewayUrl_kakaov3", base + "/gateway");
        SessionImpl.getInstance().setUrl("gatewayUrlAuth", base + "/auth");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times (about 5 s), idling then sleeping 10 ms, until count calls exist under
     * S + name, then asserts the exact count, so an unexpected extra call fails too; returns the
     * latest call.
     */
    private static NativeCalls.Call awaitCall(String name, int count) throws Exception {
        for (int i = 0; i < 500 && NativeCalls.named(S + name).size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(name, count, NativeCalls.named(S + name).size());
        return NativeCalls.last(S + name);
    }

    /**
     * For callbacks that arrive after one looper idle; reads an argument of the latest call under
     * that name.
     */
    private static Object arg(String name, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        return NativeCalls.last(S + name).args[index];
    }

    private static JsonObject json(NativeCalls.Call call, int index) {
        return JsonParser.parseString((String) call.args[index]).getAsJsonObject();
    }

    /**
     * The count is the total number of nativeSignIn calls expected so far in the test, since
     * NativeCalls keeps every call.
     */
    private String signIn(int count) throws Exception {
        N2ZalvovanSSession.JSignIn();
        assertEquals(true, awaitCall("nativeSignIn", count).args[0]);
        N2ZalvovanSSession.JgetPlayerId();
        return (String) arg("nativeGetPlayerId", 0);
    }

    /**
     * After a disconnect or a failed binding the tests expect this to be "".
     */
    private String channelId() {
        N2ZalvovanSSession.JgetChannelId("kakaoGame");
        return (String) arg("nativeGetChannelId", 0);
    }

    @Test
    public void signInChannelsCiphersAndOtpReachTheGame() throws Exception {
        assertEquals(true, awaitCall("nativeCreateSession", 1).args[0]);
        String playerId = signIn(1);
        assertFalse(playerId.isEmpty());
        N2ZalvovanSSession.JgetGameToken();
        String token = (String) arg("nativeGetGameToken", 0);
        assertFalse(token.isEmpty());

        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        NativeCalls.Call connect = awaitCall("nativeConnectToChannel", 1);
        assertEquals(connect.toString(), true, connect.args[0]);
        assertEquals("kg-1000001", channelId());
        // The first connect makes two requests: the upgrade and the binding.
        assertEquals(2, requests.size());
        // The Kakao plug-in's first sign-in of its version is logged to the platform log server.
        assertTrue(LogImpl.getInstance().getSentPlatformLogs().stream().anyMatch(log -> "Kakao_v3".equals(log.params.get("plugin"))));
        // Connecting an already connected channel still answers, with "You are already logged in"
        // in the result.
        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        assertEquals("You are already logged in", json(awaitCall("nativeConnectToChannel", 2), 1)
                .getAsJsonObject("result").get("message").getAsString());

        // A second sign-in keeps the player and token, and auto-signs in the connected channel.
        assertEquals(playerId, signIn(2));
        assertEquals("kakaoGame", json(awaitCall("nativeChannelSignIn", 1), 1).get("channel").getAsString());
        assertEquals("kg-1000001", json(NativeCalls.last(S + "nativeSignIn"), 2)
                .getAsJsonObject("channelIds").get("kakaoGame").getAsString());
        N2ZalvovanSSession.JgetGameToken();
        assertEquals(token, arg("nativeGetGameToken", 0));

        // A round trip with non-ASCII text: the cipher text differs from the input and decrypting
        // restores it exactly.
        N2ZalvovanSSession.JgetAES128Encrypt("hello 안녕");
        String cipher = (String) arg("nativeGetAES128Encrypt", 0);
        assertNotEquals("hello 안녕", cipher);
        N2ZalvovanSSession.JgetAES128Decrypt(cipher);
        assertEquals("hello 안녕", arg("nativeGetAES128Decrypt", 0));
        // Cipher info for type 1 echoes 1 as the first argument and gives 16 as the third.
        N2ZalvovanSSession.JgetCipherInfo(1);
        assertEquals(1, arg("nativeGetCipherInfo", 0));
        assertEquals(16, arg("nativeGetCipherInfo", 2));
        N2ZalvovanSSession.JgetCountryCode();
        N2ZalvovanSSession.JgetJoinedCountryCode();
        N2ZalvovanSSession.JgetIPAddress();
        N2ZalvovanSSession.JgetRegion();
        assertEquals(arg("nativeGetCountryCode", 0), arg("nativeGetJoinedCountryCode", 0));
        assertFalse(((String) arg("nativeGetIPAddress", 0)).isEmpty());
        assertEquals("KR", arg("nativeGetRegion", 0));

        N2ZalvovanSSession.JdisconnectFromChannel("kakaoGame");
        assertEquals(true, awaitCall("nativeDisconnectFromChannel", 1).args[0]);
        assertEquals("", channelId());
        assertFalse(KGSession.isLoggedIn());

        // The OTP is issued for the first player; after a reset and a new sign-in under another
        // player, the OTP's info still names the first player, and copying with that ID switches
        // the session back to it.
        N2ZalvovanSSession.JissueOTP();
        String otp = json(awaitCall("nativeIssueOTP", 1), 1).get("OTP").getAsString();
        N2ZalvovanSSession.JresetSession();
        awaitCall("nativeResetSession", 1);
        String other = signIn(3);
        assertNotEquals(playerId, other);
        N2ZalvovanSSession.JrequestOTPInfo(otp);
        assertEquals(playerId, json(awaitCall("nativeRequestOTPInfo", 1), 1)
                .getAsJsonObject("OTPInfo").get("playerID").getAsString());
        N2ZalvovanSSession.JcopyPlayerIDWithOTP(playerId);
        assertEquals(true, awaitCall("nativeCopyPlayerIDWithOTP", 1).args[0]);
        N2ZalvovanSSession.JgetPlayerId();
        assertEquals(playerId, arg("nativeGetPlayerId", 0));
        N2ZalvovanSSession.JissueOTP();
        // Issuing again lists one entry in the OTP authentication history, the copy just made.
        assertEquals(1, json(awaitCall("nativeIssueOTP", 2), 1).getAsJsonArray("OTPAuthenticationHistoryList").size());
    }

    @Test
    public void createSessionJoinsThePluginsAndActivityResultsReachThem() throws Exception {
        assertEquals(true, awaitCall("nativeCreateSession", 1).args[0]);
        assertTrue(ChannelManager.getInstance().getChannelKeys().contains("kakaoGame"));
        assertTrue(ChannelManager.getInstance().getChannel("kakaoGame") instanceof KakaoImplVer3);
        // The review plug-in answers the return from the store (request code 40407).
        N2ZalvovanSManager.getInstance().onActivityResult(40407, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorReviewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aChannelOfAnotherPlayerOffersOptionsThatLoadOrMoveIt() throws Exception {
        String first = signIn(1);
        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        awaitCall("nativeConnectToChannel", 1);
        N2ZalvovanSSession.JresetSession();
        String second = signIn(2);

        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        // A new player connecting the channel bound to the first player fails with three connect
        // options, and option "0" names the first player.
        NativeCalls.Call conflict = awaitCall("nativeConnectToChannel", 2);
        assertEquals(false, conflict.args[0]);
        JsonObject options = json(conflict, 1).getAsJsonObject("connectOptions");
        assertEquals(3, options.size());
        assertEquals(first, options.getAsJsonObject("0").get("playerID").getAsString());

        // 7 is not an offered option, so no listener callback arrives.
        N2ZalvovanSSession.JselectChannelConnectOption(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NativeCalls.last(S + "nativeSelectChannelConnectOptionListener"));
        // Option 1 binds the channel to the current (second) player and keeps that player signed
        // in.
        N2ZalvovanSSession.JselectChannelConnectOption(1);
        assertEquals(true, awaitCall("nativeSelectChannelConnectOptionListener", 1).args[0]);
        assertEquals("kg-1000001", channelId());
        N2ZalvovanSSession.JgetPlayerId();
        assertEquals(second, arg("nativeGetPlayerId", 0));

        // The options are used up by the selection.
        N2ZalvovanSSession.JselectChannelConnectOption(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NativeCalls.named(S + "nativeSelectChannelConnectOptionListener").size());

        // A third player meets the channel now bound to the second player; option 0 switches the
        // session to that second player.
        N2ZalvovanSSession.JresetSession();
        signIn(3);
        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        awaitCall("nativeConnectToChannel", 3);
        N2ZalvovanSSession.JselectChannelConnectOption(0);
        assertEquals(true, awaitCall("nativeSelectChannelConnectOptionListener", 2).args[0]);
        N2ZalvovanSSession.JgetPlayerId();
        assertEquals(second, arg("nativeGetPlayerId", 0));
    }

    @Test
    public void gatewayAnswersDecideTheKakaoConnect() throws Exception {
        signIn(1);
        // A 409 upgrade with errorCode 1234 fails the connect: detailCode 1234, the message "bad :
        // cause" built from errorMessage and errorCause, and Kakao left logged out.
        upgradeStatus = 409;
        upgradeBody = "{\"errorCode\":1234,\"errorMessage\":\"bad\",\"errorCause\":\"cause\"}";
        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        JsonObject result = json(awaitCall("nativeConnectToChannel", 1), 1).getAsJsonObject("result");
        assertEquals(1234, result.get("detailCode").getAsInt());
        assertEquals("bad : cause", result.get("message").getAsString());
        assertFalse(KGSession.isLoggedIn());

        // errorCode 2008 lets the connect succeed even though the status is still 409.
        upgradeBody = "{\"errorCode\":2008,\"errorMessage\":\"already\"}";
        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        assertEquals(true, awaitCall("nativeConnectToChannel", 2).args[0]);
        N2ZalvovanSSession.JdisconnectFromChannel("kakaoGame");
        awaitCall("nativeDisconnectFromChannel", 1);
        requests.clear();
        // Marked as upgraded: the next connect goes straight to the binding.
        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        assertEquals(true, awaitCall("nativeConnectToChannel", 3).args[0]);
        assertEquals(1, requests.size());
        // The single request is the binding under /auth.
        assertTrue(requests.get(0).startsWith("/auth/mobileauth/v2/players/"));

        N2ZalvovanSSession.JdisconnectFromChannel("kakaoGame");
        awaitCall("nativeDisconnectFromChannel", 2);
        // A 500 binding with errorCode 3001 reaches the game as code 65538 with 3001 in the
        // message, and leaves no channel ID.
        bindStatus = 500;
        bindBody = "{\"errorCode\":3001,\"errorMessage\":\"denied\"}";
        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        result = json(awaitCall("nativeConnectToChannel", 4), 1).getAsJsonObject("result");
        assertEquals(65538, result.get("code").getAsInt());
        assertTrue(result.get("message").getAsString().contains("3001"));
        assertEquals("", channelId());
    }

    @Test
    public void otpEntryIsCountedAndRestrictedAndCopyNeedsAVerifiedCode() throws Exception {
        // Before sign-in, encrypt sends no callback and the player ID is "".
        N2ZalvovanSSession.JgetAES128Encrypt("before sign-in");
        N2ZalvovanSSession.JgetPlayerId();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NativeCalls.last(S + "nativeGetAES128Encrypt"));
        assertEquals("", arg("nativeGetPlayerId", 0));

        String playerId = signIn(1);
        // Cipher info echoes the requested type; the type 1 key, the second argument, differs
        // after another player signs in.
        N2ZalvovanSSession.JgetCipherInfo(0);
        assertEquals(0, arg("nativeGetCipherInfo", 0));
        N2ZalvovanSSession.JgetCipherInfo(1);
        String key = (String) arg("nativeGetCipherInfo", 1);
        N2ZalvovanSSession.JissueOTP();
        String otp = json(awaitCall("nativeIssueOTP", 1), 1).get("OTP").getAsString();
        N2ZalvovanSSession.JresetSession();
        signIn(2);
        N2ZalvovanSSession.JgetCipherInfo(1);
        assertNotEquals(key, arg("nativeGetCipherInfo", 1));

        // Copying before any OTP is verified fails.
        N2ZalvovanSSession.JcopyPlayerIDWithOTP(playerId);
        assertEquals(false, awaitCall("nativeCopyPlayerIDWithOTP", 1).args[0]);
        // Each wrong code fails, and failCount runs 2, 3, 4, 5 over the four tries.
        for (int i = 2; i <= 5; i++) {
            N2ZalvovanSSession.JrequestOTPInfo("WRONG" + i);
            NativeCalls.Call info = awaitCall("nativeRequestOTPInfo", i - 1);
            assertEquals(false, info.args[0]);
            assertEquals(i, json(info, 1).getAsJsonObject("restrictOTPInput").get("failCount").getAsInt());
        }
        // After those failures even the right OTP is refused with a nonzero code, remainSeconds
        // above 0 and no OTPInfo.
        N2ZalvovanSSession.JrequestOTPInfo(otp);
        JsonObject restricted = json(awaitCall("nativeRequestOTPInfo", 5), 1);
        assertEquals(false, restricted.getAsJsonObject("result").get("code").getAsInt() == 0);
        assertTrue(restricted.getAsJsonObject("restrictOTPInput").get("remainSeconds").getAsLong() > 0);
        assertFalse(restricted.has("OTPInfo"));
    }
}
