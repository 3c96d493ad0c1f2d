/*
 * Checks start-up and Wi-Fi events of ModooMarbleKakao. The cases cover the application class,
 * Tune's location setting, the message sent to native on start, nativeOnStop on stop, and protocol
 * 1003 when Wi-Fi drops. The first test drives the lifecycle by hand instead of through launch(),
 * so each step can be checked on its own.
 */
package com.ralnomex.ModooMarbleKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.tune.Tune;

import java.util.List;

import nativeside.NativeCalls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTestBase {
    private static final String TO_NATIVE = "JNIPlatformBridge.NativeFuncSendJavaToNative";

    @Test
    public void startSendsPromoInfoAndStopReachesNative() {
        NativeCalls.reset();
        // Built without an intent and driven step by step, so nativeOnStop can be checked as
        // absent before stop and present after it.
        controller = Robolectric.buildActivity(ModooMarbleKakao.class);
        controller.create().start().resume();
        idle();
        assertTrue(RuntimeEnvironment.getApplication() instanceof N2Application);
        assertFalse(Tune.getInstance().getShouldAutoCollectDeviceLocation());
        // Start sends exactly one message, {"protocol":1001}.
        assertEquals(List.of(args("{\"protocol\":1001}")), calls(TO_NATIVE));
        assertEquals(0, calls("JNIGateway.nativeOnStop").size());

        controller.pause().stop();
        idle();
        assertEquals(List.of(args()), calls("JNIGateway.nativeOnStop"));
        controller.destroy();
        // Set to null after destroy, so the @After finish does not pause and destroy this activity
        // again.
        controller = null;
    }

    @Test
    public void wifiDisconnectReachesNativeOnlyWhenDisconnected() {
        launch(null);
        NativeCalls.reset();
        wifi(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        Intent stateChanged = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        stateChanged.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        // A Wi-Fi disabled broadcast sends nothing while the network info still reports connected.
        activity.sendBroadcast(stateChanged);
        idle();
        assertEquals(0, calls(TO_NATIVE).size());

        wifi(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        // No idle() is needed here, because wifi() already idles after broadcasting.
        assertEquals(List.of(args("{\"protocol\":1003}")), calls(TO_NATIVE));
    }

    private void wifi(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        activity.sendBroadcast(intent);
        idle();
    }
}
