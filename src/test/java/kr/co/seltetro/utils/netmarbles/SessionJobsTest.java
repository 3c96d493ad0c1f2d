package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zalvovan.core.SessionImpl;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nativeside.NativeCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SessionJobsTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        NativeCalls.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            }
            byte[] body = "{\"errorCode\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        N2ZalvovanSCommon.getInstance().setActivity(activity);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static JsonObject json(NativeCalls.Call call, int index) {
        return JsonParser.parseString((String) call.args[index]).getAsJsonObject();
    }

    @Test
    public void sessionJobs() throws Exception {
        N2ZalvovanSSession.JcreateSession();
        await(() -> NativeCalls.last("N2ZalvovanSSession.nativeCreateSession") != null);
        assertEquals(true, NativeCalls.last("N2ZalvovanSSession.nativeCreateSession").args[0]);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        SessionImpl.getInstance().setUrl("gatewayUrl_kakaov3", base);
        SessionImpl.getInstance().setUrl("gatewayUrlAuth", base);

        N2ZalvovanSSession.JSignIn();
        await(() -> NativeCalls.last("N2ZalvovanSSession.nativeSignIn") != null);
        NativeCalls.Call signIn = NativeCalls.last("N2ZalvovanSSession.nativeSignIn");
        assertEquals(true, signIn.args[0]);
        N2ZalvovanSSession.JgetPlayerId();
        String playerId = (String) NativeCalls.last("N2ZalvovanSSession.nativeGetPlayerId").args[0];
        assertFalse(playerId.isEmpty());

        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        await(() -> NativeCalls.last("N2ZalvovanSSession.nativeConnectToChannel") != null);
        NativeCalls.Call connect = NativeCalls.last("N2ZalvovanSSession.nativeConnectToChannel");
        assertEquals(connect.toString(), true, connect.args[0]);
        System.out.println(connect + " " + requests);
        N2ZalvovanSSession.JgetChannelId("kakaoGame");
        assertEquals("kg-1000001", NativeCalls.last("N2ZalvovanSSession.nativeGetChannelId").args[0]);
        N2ZalvovanSSession.JconnectToChannel("kakaoGame");
        assertEquals("You are already logged in", json(NativeCalls.last("N2ZalvovanSSession.nativeConnectToChannel"), 1).getAsJsonObject("result").get("message").getAsString());

        N2ZalvovanSSession.JgetAES128Encrypt("hello");
        String cipher = (String) NativeCalls.last("N2ZalvovanSSession.nativeGetAES128Encrypt").args[0];
        assertNotEquals("hello", cipher);
        N2ZalvovanSSession.JgetAES128Decrypt(cipher);
        assertEquals("hello", NativeCalls.last("N2ZalvovanSSession.nativeGetAES128Decrypt").args[0]);
        N2ZalvovanSSession.JgetCipherInfo(1);
        System.out.println(NativeCalls.last("N2ZalvovanSSession.nativeGetCipherInfo"));

        N2ZalvovanSSession.JissueOTP();
        String otp = json(NativeCalls.last("N2ZalvovanSSession.nativeIssueOTP"), 1).get("OTP").getAsString();
        N2ZalvovanSSession.JresetSession();
        N2ZalvovanSSession.JSignIn();
        await(() -> NativeCalls.named("N2ZalvovanSSession.nativeSignIn").size() == 2);
        N2ZalvovanSSession.JgetPlayerId();
        assertNotEquals(playerId, NativeCalls.last("N2ZalvovanSSession.nativeGetPlayerId").args[0]);
        N2ZalvovanSSession.JrequestOTPInfo(otp);
        System.out.println(NativeCalls.last("N2ZalvovanSSession.nativeRequestOTPInfo"));
        N2ZalvovanSSession.JcopyPlayerIDWithOTP(playerId);
        System.out.println(NativeCalls.last("N2ZalvovanSSession.nativeCopyPlayerIDWithOTP"));
        N2ZalvovanSSession.JgetPlayerId();
        assertEquals(playerId, NativeCalls.last("N2ZalvovanSSession.nativeGetPlayerId").args[0]);
        for (NativeCalls.Call c : NativeCalls.all()) System.out.println(c);
    }
}
