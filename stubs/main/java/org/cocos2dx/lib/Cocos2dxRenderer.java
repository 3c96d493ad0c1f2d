/*
 * Stand-in for the cocos2d-x engine's Java layer (Cocos2dxRenderer, studio-modified): keeps the
 * screen orientation the activity asks for and the splash reserve time. No GL renderer is started
 * here (the game's native side is not here).
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxRenderer {
    /** The orientation the activity wants, as a Configuration.ORIENTATION_* value. */
    public static int gameScreenOrientation = 0;

    private static long sSplashReserveTime = 0;

    public static void setSplashReserveTime(long ms) {
        sSplashReserveTime = ms;
        Log.d("Cocos2dxRenderer", "splash reserve time " + sSplashReserveTime + " ms");
    }
}
