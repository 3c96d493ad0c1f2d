/*
 * Collects the signed-in player's profile, access token, push keys and friend list from the Kakao
 * game SDK and the Session, turns them into JSON strings and hands them to native code through
 * JNIGateway. Every native call is posted through runOnRenderingThread rather than made on the
 * caller's thread. RequestMyProfile sends the push data, then the token info, then the player's
 * own info, in that order. RequestFriendsList builds its JSON at once and defers only the native
 * call. Both share convertUserInfoJSON, which gives a placeholder object for a null player and
 * null when reading the profile fails.
 */
package com.ralnomex.ModooMarbleKakao;

import android.util.Log;

import com.kakaogame.KGKakaoProfile;
import com.kakaogame.KGLocalPlayer;
import com.kakaogame.KGPlayer;
import com.kakaogame.KGSession;
import com.zalvovan.Configuration;
import com.zalvovan.Session;

import java.util.List;

import kr.co.seltetro.utils.JNIGateway;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSCommon;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSKakao;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanSManager {
    private static ZalvovanSManager mInstance;

    /**
     * Creation happens under the class lock, so two threads making the first call at the same time
     * still get one instance; the read on return is outside the lock.
     */
    public static ZalvovanSManager getInstance(){
        synchronized (ZalvovanSManager.class) {
            if (null == mInstance) {
                mInstance = new ZalvovanSManager();
            }
        }
        return mInstance;
    }

    private ZalvovanSManager()
    {
    }

    public void init() {
        // Instantiated for its side effects only
        N2ZalvovanSManager.getInstance();
    }

    public void RequestMyProfile(final KGPlayer profile)
    {
        // The whole body runs later on the rendering thread, which is why the profile is captured
        // as final. A null profile sends nothing at all, not even the token or the push data.
        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
            @Override
            public void run()
            {
                if( profile == null) {
                    return;
                }

                // The player id goes into a static field of ModooMarbleKakao before any JSON is
                // built, so it is set even when the conversion below fails.
                ModooMarbleKakao.mstrKakaoID = profile.getPlayerId();

                // When the conversion returns null, js_data stays empty and native code still gets
                // a call with length 0.
                JSONObject myProfileJson = ZalvovanSManager.this.convertUserInfoJSON(profile, true);
                String js_data = "";
                if( myProfileJson != null )
                {
                    js_data = myProfileJson.toString();
                }

                JSONObject tokenJson = ZalvovanSManager.this.getUserTokenInfo();
                String js_token = "";
                if( tokenJson != null )
                {
                    js_token = tokenJson.toString();
                }

                // This calls native code directly, so the push data reaches native code before the
                // token and the player's info.
                setPushServerData();

                if( js_data == null )
                {
                    js_data = "";
                }
                if( js_token == null)
                {
                    js_token = "";
                }

                // Lengths are String.length values, counted in UTF-16 units and not in bytes.
                JNIGateway.nativeSetTokenInfo(js_token, js_token.length());
                JNIGateway.nativeSetMyInfo(true, js_data, js_data.length());
            }
        });
    }

    public void RequestFriendsList(final List<KGPlayer> appFriendList)
    {
        // The raw list goes to N2ZalvovanSKakao first, even when it is null.
        N2ZalvovanSKakao.setFriends(appFriendList);

        JSONObject jsonAllFriendsInfo = new JSONObject();
        JSONArray jsonArrayAppFriends = new JSONArray();
        // Nothing is ever added to this array, so friends_info is always sent empty.
        JSONArray jsonArrayNotAppFriends = new JSONArray();
        int friendsCount = 0;
        // Friends whose conversion returns null are skipped, so the count covers only converted
        // entries. For example, 5 friends with one failing gives friends_count 4. A null list
        // gives 0.
        if( appFriendList != null) {
            for (KGPlayer friend : appFriendList) {
                JSONObject jsonFriend = convertUserInfoJSON(friend, false);
                if( jsonFriend == null )
                    continue;
                jsonArrayAppFriends.put(jsonFriend);
            }
            friendsCount = jsonArrayAppFriends.length();
        }


        try {
            jsonAllFriendsInfo.put("app_friends_info", jsonArrayAppFriends);
            jsonAllFriendsInfo.put("friends_info", jsonArrayNotAppFriends);
            jsonAllFriendsInfo.put("friends_count", friendsCount);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
            @Override
            public void run()
            {
                JNIGateway.nativeFriendInfo(jsonAllFriendsInfo.toString(), jsonAllFriendsInfo.toString().length());
            }
        });
    }

    /**
     * For a non-null player, the IDP profile is cast to KGKakaoProfile. Any exception, such as a
     * failed cast, makes the method return null. player_id and game_token are filled only when
     * isMy is true; friends get empty strings.
     */
    private JSONObject convertUserInfoJSON(KGPlayer player, boolean isMy) {

        JSONObject result = new JSONObject();

        if( player == null)
        {
            try {
                result.put("nickname", "Player");
                result.put("user_id", 0);
                result.put("player_id", "");
                result.put("kakao_game_id", 0);
                result.put("game_token", "");
                result.put("kakao_access_token", "");
                result.put("profile_image_url", new String());
                result.put("message_blocked", 0);
                result.put("MemberKey", "");
                result.put("kakaoUUID", "");
                return result;
            } catch (Exception e) {
                return null;
            }
        }


        try {

            KGKakaoProfile kakaoProfile = ((KGKakaoProfile) player.getIdpProfile());

            String nickname = kakaoProfile.getNickname();
            String profileImageUrl = kakaoProfile.getThumbnailImageUrl();

            String uuid = kakaoProfile.getUUID();
            String memberKey = KGLocalPlayer.getCurrentPlayer().getMemberKey();

            String sGameToken = null;
            String sPlayerId = null;

            if (true == isMy) {
                if (Session.getInstance() != null) {
                    sGameToken = Session.getInstance().getGameToken();
                    sPlayerId = Session.getInstance().getPlayerID();
                }

                nickname = kakaoProfile.getNickname();
                profileImageUrl = kakaoProfile.getThumbnailImageUrl();
            }

            // A null or empty nickname becomes "Player", the same as in the placeholder object.
            if( nickname == null || nickname.equals("") )
            {
                nickname = "Player";
            }

            if( profileImageUrl == null )
            {
                profileImageUrl = "";
            }

            if( memberKey == null )
            {
                memberKey = "";
            }

            result.put("nickname", nickname);
            result.put("user_id", player.getPlayerId());
            result.put("player_id", sPlayerId == null ? "" : sPlayerId);
            result.put("game_token", sGameToken == null ? "" : sGameToken);
            // When the access token or the uuid is null, org.json drops that key instead of
            // storing a null.
            result.put("kakao_access_token", kakaoProfile.getIdpAccessToken());
            result.put("profile_image_url", profileImageUrl);
            result.put("MemberKey", memberKey);
            result.put("kakaoUUID", uuid);
            // The flag is inverted: 0 when messages are allowed, 1 otherwise.
            result.put("message_blocked", kakaoProfile.isAllowedMessage() ? 0 : 1);
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    /**
     * The object is always returned, never null. Each key has its own catch that retries with an
     * empty string, and the outer catch only logs, so a key can be missing.
     */
    public JSONObject getUserTokenInfo() {
        JSONObject result = new JSONObject();

        String token = KGSession.getAccessToken();
        if (token == null) token = "";
        String clientKey = ModooMarbleKakao.mModooMarble.getString(R.string.kakaoClientId);

        try {

            try {
                result.put("token", token.toString());
            }
            catch (JSONException e) {
                result.put("token", new String());
            }

            try {
                result.put("clientKey", clientKey.toString());
            }
            catch (JSONException e) {
                result.put("clientKey", new String());
            }

            try {
                result.put("sdkVer", "3.14.8");
            }
            catch (JSONException e) {
                result.put("sdkVer", new String());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void setPushServerData()
    {
        String userKey = this.getUserKeyNermarbleS();
        String serviceCode = this.getServiceCodeNermarbleS();

        // The push data is sent only when both values are present. Otherwise the only effect is an
        // error log.
        if( userKey != null && serviceCode != null )
        {
            JNIGateway.nativeSetPushServerData(userKey, serviceCode);
        }
        else
        {
            Log.e("", "#### Not Push Key ###");
        }
    }

    /**
     * A missing Session yields null, which stops setPushServerData from sending.
     */
    public String getUserKeyNermarbleS() {
        Session session = Session.getInstance();
        if( session == null )
        {
            return null;
        }
        return session.getPlayerID();
    }

    public String getServiceCodeNermarbleS() {
        return Configuration.getGameCode();
    }
}
