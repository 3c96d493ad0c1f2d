/*
 * Part of the Kakao Game SDK stand-in: the Kakao account on this device and its friends, in place
 * of Kakao's servers. The account comes from the <account> and <friend> elements of the asset
 * kakao_game_sdk_configuration.xml, or is set up with setUp/addFriend (tests). The login state and
 * the "allow messages" choice are kept in the "KakaoGame.Session" preferences; messages sent and
 * images uploaded are kept in memory.
 */
package com.kakaogame;

import android.content.Context;
import android.content.SharedPreferences;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class KGLocalAccount {
    private static final String PREFS = "KakaoGame.Session";

    /** One account: the signed-in user or a friend. */
    private static final class Account {
        long serviceUserId;
        String playerId;
        String nickname;
        String thumbnailImageUrl;
        String uuid;
        String memberKey;
        boolean allowedMessage;
    }

    /** A game message that was accepted for a friend. */
    public static final class SentMessage {
        public final String receiverPlayerId;
        public final String templateId;
        public final Map<String, String> params;

        SentMessage(String receiverPlayerId, String templateId, Map<String, String> params) {
            this.receiverPlayerId = receiverPlayerId;
            this.templateId = templateId;
            this.params = params;
        }
    }

    private static Context context;
    private static Account account;
    private static final List<Account> friends = new ArrayList<>();
    private static final List<SentMessage> sentMessages = new ArrayList<>();
    private static final List<String> uploadedImages = new ArrayList<>();

    private KGLocalAccount() {
    }

    /** Binds the store to the application; a new application starts from the settings again. */
    static synchronized void setContext(Context c) {
        if (c == null || c.getApplicationContext() == context)
            return;
        context = c.getApplicationContext();
        account = null;
        friends.clear();
        sentMessages.clear();
        uploadedImages.clear();
        loadSettings();
    }

    public static synchronized Context getContext() {
        return context;
    }

    private static Account readAccount(XmlPullParser parser) {
        Account a = new Account();
        a.serviceUserId = Long.parseLong(parser.getAttributeValue(null, "serviceUserId"));
        a.playerId = parser.getAttributeValue(null, "playerId");
        a.nickname = parser.getAttributeValue(null, "nickname");
        a.thumbnailImageUrl = parser.getAttributeValue(null, "thumbnailImageUrl");
        a.uuid = parser.getAttributeValue(null, "uuid");
        a.memberKey = parser.getAttributeValue(null, "memberKey");
        a.allowedMessage = !"false".equalsIgnoreCase(parser.getAttributeValue(null, "allowedMessage"));
        return a;
    }

    private static void loadSettings() {
        try (InputStream in = context.getAssets().open("kakao_game_sdk_configuration.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new InputStreamReader(in, "UTF-8"));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                if ("account".equals(parser.getName()))
                    account = readAccount(parser);
                else if ("friend".equals(parser.getName()))
                    friends.add(readAccount(parser));
            }
        } catch (Exception e) {
            android.util.Log.w("KGLocalAccount", "no Kakao account in settings: " + e);
        }
    }

    /** Sets up the device's Kakao account for this application, in place of the one from settings. */
    public static synchronized void setUp(Context c, long serviceUserId, String playerId, String nickname, String thumbnailImageUrl,
                                          String uuid, String memberKey, boolean allowedMessage) {
        setContext(c);
        account = new Account();
        account.serviceUserId = serviceUserId;
        account.playerId = playerId;
        account.nickname = nickname;
        account.thumbnailImageUrl = thumbnailImageUrl;
        account.uuid = uuid;
        account.memberKey = memberKey;
        account.allowedMessage = allowedMessage;
        friends.clear();
        sentMessages.clear();
        uploadedImages.clear();
    }

    /** Adds a friend of the device's account that plays this game. */
    public static synchronized void addFriend(long serviceUserId, String playerId, String nickname, String thumbnailImageUrl,
                                              String uuid, boolean allowedMessage) {
        Account friend = new Account();
        friend.serviceUserId = serviceUserId;
        friend.playerId = playerId;
        friend.nickname = nickname;
        friend.thumbnailImageUrl = thumbnailImageUrl;
        friend.uuid = uuid;
        friend.allowedMessage = allowedMessage;
        friends.add(friend);
    }

    static synchronized boolean exists() {
        return account != null;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static synchronized String getAccessToken() {
        if (context == null || account == null)
            return null;
        return prefs().getString("accessToken." + account.playerId, null);
    }

    static synchronized void setAccessToken(String token) {
        if (token == null)
            prefs().edit().remove("accessToken." + account.playerId).apply();
        else
            prefs().edit().putString("accessToken." + account.playerId, token).apply();
    }

    static synchronized boolean isAllowedMessage() {
        return prefs().getBoolean("allowedMessage." + account.playerId, account.allowedMessage);
    }

    static synchronized void setAllowedMessage(boolean allowed) {
        prefs().edit().putBoolean("allowedMessage." + account.playerId, allowed).apply();
    }

    static synchronized KGKakaoProfile getProfile() {
        return new KGKakaoProfile(account.serviceUserId, account.playerId, account.nickname, account.thumbnailImageUrl,
                isAllowedMessage(), account.uuid, getAccessToken());
    }

    static synchronized String getMemberKey() {
        return account.memberKey;
    }

    static synchronized List<KGKakaoProfile> getFriends() {
        List<KGKakaoProfile> list = new ArrayList<>();
        for (Account friend : friends)
            list.add(new KGKakaoProfile(friend.serviceUserId, friend.playerId, friend.nickname, friend.thumbnailImageUrl,
                    friend.allowedMessage, friend.uuid, null));
        return list;
    }

    static synchronized KGKakaoProfile findFriend(String playerId) {
        for (KGKakaoProfile friend : getFriends()) {
            if (friend.getPlayerId().equals(playerId))
                return friend;
        }
        return null;
    }

    static synchronized void addSentMessage(SentMessage message) {
        sentMessages.add(message);
    }

    static synchronized void addUploadedImage(String url) {
        uploadedImages.add(url);
    }

    /** Messages accepted so far, oldest first. */
    public static synchronized List<SentMessage> getSentMessages() {
        return Collections.unmodifiableList(new ArrayList<>(sentMessages));
    }

    /** Addresses of the images uploaded so far. */
    public static synchronized List<String> getUploadedImages() {
        return Collections.unmodifiableList(new ArrayList<>(uploadedImages));
    }
}
