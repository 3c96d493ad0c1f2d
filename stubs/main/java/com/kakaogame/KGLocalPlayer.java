/*
 * Stand-in for the Kakao Game SDK's signed-in player (null while nobody is logged in).
 */
package com.kakaogame;

public class KGLocalPlayer extends KGPlayer {
    private final String memberKey;

    KGLocalPlayer(KGKakaoProfile profile, String memberKey) {
        super(profile);
        this.memberKey = memberKey;
    }

    public static KGLocalPlayer getCurrentPlayer() {
        if (!KGSession.isLoggedIn())
            return null;
        return new KGLocalPlayer(KGLocalAccount.getProfile(), KGLocalAccount.getMemberKey());
    }

    public String getMemberKey() {
        return memberKey;
    }
}
