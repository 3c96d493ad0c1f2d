/*
 * Holds the PC sign-in listener that N2ZalvovanSManager.setZalvovanPCAuthenticateListener hands
 * over. PC sign-in itself runs as the SDK's "ZalvovanPC" channel through
 * N2ZalvovanSSession.JconnectToChannel("ZalvovanPC"), which answers through
 * nativeConnectToChannel.
 */
package kr.co.seltetro.utils.netmarbles;

import com.zalvovan.ZalvovanPC;

public class N2ZalvovanSPC {

    /**
     * The last listener set; null until the host sets one.
     */
    @SuppressWarnings("deprecation")
    public static ZalvovanPC.AuthenticateListener mZalvovanPCAuthenticateListener = null;
}
