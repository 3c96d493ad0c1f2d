/*
 * Stand-in for the Kakao Game SDK's Kakao profile: one account of the local Kakao account store
 * (KGLocalAccount), the signed-in user or one of its friends.
 */
package com.kakaogame;

public class KGKakaoProfile extends KGIdpProfile {
    private final long serviceUserId;
    private final String playerId;
    private final String nickname;
    private final String thumbnailImageUrl;
    private final boolean allowedMessage;
    private final String uuid;
    private final transient String idpAccessToken;

    KGKakaoProfile(long serviceUserId, String playerId, String nickname, String thumbnailImageUrl,
                   boolean allowedMessage, String uuid, String idpAccessToken) {
        super(KGIdpCode.Kakao);
        this.serviceUserId = serviceUserId;
        this.playerId = playerId;
        this.nickname = nickname;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.allowedMessage = allowedMessage;
        this.uuid = uuid;
        this.idpAccessToken = idpAccessToken;
    }

    public Long getServiceUserId() {
        return serviceUserId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public boolean isAllowedMessage() {
        return allowedMessage;
    }

    public String getUUID() {
        return uuid;
    }

    public String getIdpAccessToken() {
        return idpAccessToken;
    }
}
