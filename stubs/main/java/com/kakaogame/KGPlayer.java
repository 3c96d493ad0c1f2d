/*
 * Stand-in for the Kakao Game SDK's player: a Kakao account that plays this game, with its
 * profile. loadFriendPlayers answers the signed-in account's friends from the local account store.
 */
package com.kakaogame;

import java.util.ArrayList;
import java.util.List;

public class KGPlayer {
    private final String playerId;
    private final KGKakaoProfile idpProfile;

    KGPlayer(KGKakaoProfile idpProfile) {
        this.playerId = idpProfile.getPlayerId();
        this.idpProfile = idpProfile;
    }

    public String getPlayerId() {
        return playerId;
    }

    public KGIdpProfile getIdpProfile() {
        return idpProfile;
    }

    public static void loadFriendPlayers(KGResultCallback<List<KGPlayer>> callback) {
        if (!KGSession.isLoggedIn()) {
            callback.onResult(KGResult.<List<KGPlayer>>getResult(KGResult.NOT_AUTHORIZED, "Not logged in."));
            return;
        }
        List<KGPlayer> players = new ArrayList<>();
        for (KGKakaoProfile friend : KGLocalAccount.getFriends())
            players.add(new KGPlayer(friend));
        callback.onResult(KGResult.getSuccessResult(players));
    }
}
