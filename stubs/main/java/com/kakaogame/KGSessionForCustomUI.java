/*
 * Stand-in for the Kakao Game SDK's login without the SDK's own screens: logs the device's Kakao
 * account (KGLocalAccount) in with a fresh access token, or out.
 */
package com.kakaogame;

import android.app.Activity;

import java.security.SecureRandom;

public class KGSessionForCustomUI {
    private static final SecureRandom random = new SecureRandom();

    public static void login(Activity activity, KGIdpProfile.KGIdpCode idpCode, KGResultCallback<Void> callback) {
        KGLocalAccount.setContext(activity);
        if (idpCode != KGIdpProfile.KGIdpCode.Kakao) {
            callback.onResult(KGResult.<Void>getResult(400, "Only the Kakao login is available."));
            return;
        }
        if (!KGLocalAccount.exists()) {
            callback.onResult(KGResult.<Void>getResult(KGResult.NOT_FOUND, "No Kakao account on this device."));
            return;
        }
        // The token is 32 random hex digits made on the device; the SDK's login gets its token
        // from Kakao's sign-in instead.
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++)
            token.append(Integer.toHexString(random.nextInt(16)));
        KGLocalAccount.setAccessToken(token.toString());
        callback.onResult(KGResult.<Void>getSuccessResult(null));
    }

    public static void logout(Activity activity, KGResultCallback<Void> callback) {
        KGLocalAccount.setContext(activity);
        if (!KGSession.isLoggedIn()) {
            callback.onResult(KGResult.<Void>getResult(KGResult.NOT_AUTHORIZED, "Not logged in."));
            return;
        }
        KGLocalAccount.setAccessToken(null);
        callback.onResult(KGResult.<Void>getSuccessResult(null));
    }
}
