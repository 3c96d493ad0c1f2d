/*
 * Tests N2ZalvovanSConfiguration, whose Jget calls answer through native callbacks carrying the
 * value as their first argument. setUp clears recorded calls, starts the main activity and creates
 * the session before any configuration call is made. The tests set values and read them back, and
 * also check the defaults and the language rules by what the callbacks carry.
 */
package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
public class N2ZalvovanSConfigurationTest {
    @Before
    public void setUp() {
        NativeCalls.reset();
        Robolectric.buildActivity(ModooMarbleKakao.class).setup();
        N2ZalvovanSSession.JcreateSession();
    }

    /**
     * Idles first because the answers are posted to the main looper; returns null both when no
     * callback came and when it carried null.
     */
    private static Object last(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        NativeCalls.Call call = NativeCalls.last("N2ZalvovanSConfiguration." + name);
        return call == null ? null : call.args[0];
    }

    @Test
    public void settersThenGettersAnswerWhatWasSet() {
        N2ZalvovanSConfiguration.JsetGameCode("game01");
        N2ZalvovanSConfiguration.JsetHttpTimeOutSec(7);
        N2ZalvovanSConfiguration.JsetMarket("onestore");
        N2ZalvovanSConfiguration.JsetUseLog(true);
        N2ZalvovanSConfiguration.JsetZone("alpha");
        N2ZalvovanSConfiguration.JsetLanguage("ko_KR");
        N2ZalvovanSConfiguration.JsetCustomLanguage("custom");

        N2ZalvovanSConfiguration.JgetGameCode();
        N2ZalvovanSConfiguration.JgetHttpTimeOutSec();
        N2ZalvovanSConfiguration.JgetMarket();
        N2ZalvovanSConfiguration.JgetUseLog();
        N2ZalvovanSConfiguration.JgetZone();
        N2ZalvovanSConfiguration.JgetLanguage();
        N2ZalvovanSConfiguration.JgetCustomLanguage();
        N2ZalvovanSConfiguration.JgetSDKVersion();
        N2ZalvovanSConfiguration.JgetUsePush();

        assertEquals("game01", last("nativeGetGameCode"));
        assertEquals(7, last("nativeGetHttpTimeOutSec"));
        assertEquals("onestore", last("nativeGetMarket"));
        assertEquals(true, last("nativeGetUseLog"));
        assertEquals("alpha", last("nativeGetZone"));
        // The language set as "ko_KR" comes back lowercase with a hyphen.
        assertEquals("ko-kr", last("nativeGetLanguage"));
        assertEquals("custom", last("nativeGetCustomLanguage"));
        // Push use reads true although nothing here set it.
        assertEquals(true, last("nativeGetUsePush"));
    }

    @Test
    public void defaultsComeFromTheSettingsAndUnknownLanguagesAreRefused() {
        N2ZalvovanSConfiguration.JgetGameCode();
        N2ZalvovanSConfiguration.JgetMarket();
        N2ZalvovanSConfiguration.JgetCustomLanguage();
        // Without setters, game code and market come from the app's settings, and the custom
        // language is null.
        assertEquals("modoomarble", last("nativeGetGameCode"));
        assertEquals("googleplay", last("nativeGetMarket"));
        assertNull(last("nativeGetCustomLanguage"));

        // After "en" and then "vi_VN" the language reads "en-us", so "vi_VN" does not replace it.
        N2ZalvovanSConfiguration.JsetLanguage("en");
        N2ZalvovanSConfiguration.JsetLanguage("vi_VN");
        N2ZalvovanSConfiguration.JgetLanguage();
        assertEquals("en-us", last("nativeGetLanguage"));
        // "zh_TW" is accepted and comes back as "zh-tw".
        N2ZalvovanSConfiguration.JsetLanguage("zh_TW");
        N2ZalvovanSConfiguration.JgetLanguage();
        assertEquals("zh-tw", last("nativeGetLanguage"));
    }
}
