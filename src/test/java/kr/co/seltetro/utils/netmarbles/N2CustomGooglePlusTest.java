/*
 * Checks the path the native side takes for Google sign-in on a running main activity: init the
 * API client, connect, receive one connect callback with true and 0, disconnect, and connect again
 * for a second callback.
 */
package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;

import nativeside.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class N2CustomGooglePlusTest {
    private static final String CONNECT = "N2CustomGooglePlus.nativeCustomGooglePlusConnect";

    @Before
    public void setUp() {
        NativeCalls.reset();
        // The entry points need a running main activity, built after the recorded calls are
        // cleared.
        Robolectric.buildActivity(ModooMarbleKakao.class).setup();
    }

    @Test
    public void initThenConnectReportsConnectedAndDisconnectAllowsAReconnect() {
        N2CustomGooglePlus.Jn2CustomGooglePlusInitGoogleApiClient();
        N2CustomGooglePlus.Jn2CustomGooglePlusConnect();
        // The connect result is posted to the main looper, so it is drained before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NativeCalls.named(CONNECT).size());
        assertEquals(true, NativeCalls.last(CONNECT).args[0]);
        assertEquals(0, NativeCalls.last(CONNECT).args[1]);
        assertTrue(N2CustomGooglePlus.getInstance().getGoogleApiClient().isConnected());

        N2CustomGooglePlus.Jn2CustomGooglePlusDisconnect();
        // Disconnect takes effect at once, with no idle needed.
        assertTrue(!N2CustomGooglePlus.getInstance().getGoogleApiClient().isConnected());
        N2CustomGooglePlus.Jn2CustomGooglePlusConnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, NativeCalls.named(CONNECT).size());
    }
}
