/*
 * Stand-in for the Kakao Game SDK's identity-provider profile of a player.
 */
package com.kakaogame;

public class KGIdpProfile {
    public enum KGIdpCode {
        Kakao
    }

    private final KGIdpCode idpCode;

    protected KGIdpProfile(KGIdpCode idpCode) {
        this.idpCode = idpCode;
    }

    public KGIdpCode getIdpCode() {
        return idpCode;
    }

    /** Reloads the signed-in player's profile from the local Kakao account. */
    public static void refreshLocalIdpProfile(KGResultCallback<KGIdpProfile> callback) {
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        if (player == null)
            callback.onResult(KGResult.<KGIdpProfile>getResult(KGResult.NOT_AUTHORIZED, "Not logged in."));
        else
            callback.onResult(KGResult.getSuccessResult(player.getIdpProfile()));
    }
}
