/*
 * Bridges native code to Kakao game features: unregistering, reading the local profile, loading
 * friends, and single or multi friend invites. Results come back through the `nativeKakao…`
 * callbacks. Profile and friend requests are forwarded to `ZalvovanSManager` rather than answered
 * here. Invites call `KGKakaoPicker` directly and translate the SDK result codes into small native
 * result codes. Message-sending calls go through `mN2CustomKakaoImpl`, an instance chosen by
 * reflection when the class loads. A subclass found by name overrides the instance methods, and
 * the base class's own versions do nothing.
 */
package kr.co.seltetro.utils.netmarbles;

import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;
import com.ralnomex.ModooMarbleKakao.ZalvovanSManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kakaogame.KGKakaoPicker;
import com.kakaogame.KGKakaoProfile;
import com.kakaogame.KGLocalPlayer;
import com.kakaogame.KGPlayer;
import com.kakaogame.KGResult;
import com.kakaogame.KGResultCallback;
import com.zalvovan.Result;

import java.util.List;
import java.util.Map;

public class N2ZalvovanSKakao {

    /**
     * Plain data holders with public fields and no behavior: one carries a single player profile,
     * and the other carries a result plus a friend list.
     */
    public static class N2KakaoRequestMyProfile {
        public KGPlayer profile;
    }
    public static class N2KakaoRequestFriends {
        public Result result;
        public List<KGPlayer> appBuddyList;
    }

    public static native void nativeKakaoUnregister(boolean isSuccess, String str, final int length);
    public static native void nativeKakaoInviteResult(final int code, String str, final int length);
    public static native void nativeKakaoInviteMultiResult(final int code, String[] str);
    public static native void nativeKakaoMyInfo(boolean isSuccess, String str, final int length);
    public static native void nativeKakaoFriendList(boolean isSuccess, String str, final int length);
    public static native void nativeKakaoSendMessage(boolean isSuccess, String str, final int length);
    public static native void nativeKakaoStory(boolean isSuccess, String str, final int length);

    /**
     * Set by the static initializer and never null after class loading, so the `Jset…` and
     * `Jsend…` delegators can call it without a check.
     */
    public static N2ZalvovanSKakao mN2CustomKakaoImpl = null;

    /**
     * A friend cache written only by `setFriends` and read by `getKakaoProfile`. It stays null
     * until `setFriends` is called.
     */
    public static List<KGPlayer> mKakaoAppBuddyList = null;

    static {
        // This runs once when the class loads, before any static method can delegate to
        // `mN2CustomKakaoImpl`.
        setN2CustomKakaoImpl();
    }

    public static void setFriends(List<KGPlayer> friendsResult) {
        mKakaoAppBuddyList = friendsResult;
    }

    /**
     * The UI-thread hop leads into `Unregister`, which then hops to the rendering thread. No Kakao
     * SDK call is made along this path.
     */
    static public void JkakaoUnregister() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Unregister();
            }
        });
    }

    static public void JgetKakaoMyInfo() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KGLocalPlayer mLocalPlayer = KGLocalPlayer.getCurrentPlayer();
                // No result is produced here; the profile reply is up to
                // `ZalvovanSManager.RequestMyProfile`.
                ZalvovanSManager.getInstance().RequestMyProfile(mLocalPlayer);
            }
        });
    }

    static public void JgetKakaoFriendList() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KGPlayer.loadFriendPlayers(new KGResultCallback<List<KGPlayer>>() {
                    @Override
                    public void onResult(KGResult<List<KGPlayer>> result) {
                        // On failure nothing is forwarded, so native code gets no callback from
                        // this request.
                        if (result.isSuccess()) {
                            List<KGPlayer> friendsResult = result.getContent();
                            // The list goes to `ZalvovanSManager` and is not stored in
                            // `mKakaoAppBuddyList` by this path.
                            ZalvovanSManager.getInstance().RequestFriendsList(friendsResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread with no UI-thread hop. `param` must be a JSON object of string
     * pairs, such as {"k":"v"}; malformed JSON makes Gson throw before any picker opens.
     */
    static public void JInviteKakaoFriendPicker(boolean isEndPage, boolean isMulti, String message, String param) {
        Map<String, String> map = new Gson().fromJson(param, new TypeToken<Map<String, String>>() {}.getType());

        if (!isMulti) {
            InviteKakaoFriendSinglePicker(isEndPage, message, map);
        } else {
            InviteKakaoFriendMultiPicker(isEndPage, message, map);
        }
    }

    public static void InviteKakaoFriendSinglePicker(final boolean isEndPage, final String message, final Map<String, String> map) {
        KGKakaoPicker.sendSingleInviteMessage(ModooMarbleKakao.mModooMarble, isEndPage, message, map, new KGResultCallback<KGKakaoPicker.KGKakaoUser>() {
            @Override
            public void onResult(KGResult<KGKakaoPicker.KGKakaoUser> result) {
                if (result.isSuccess()) {
                    // An empty uuid is still reported with code 0 when the success result has no
                    // content or its uuid is empty.
                    String uuid = "";
                    if (result.getContent() != null) {
                        if (result.getContent().getUuid().length() > 0) {
                            uuid = result.getContent().getUuid();
                        }
                    }
                    nativeKakaoInviteResult(0, uuid, uuid.length());
                }
                else {
                    // SDK failure codes map to native codes as follows: 7101 gives 3, 7002 gives
                    // 2, 7202 gives 4, and every other code, including 400, gives 1.
                    if (result.getCode() == 7101) {
                        nativeKakaoInviteResult(3, "", 0);
                    } else if (result.getCode() == 7002) {
                        nativeKakaoInviteResult(2, "", 0);
                    } else if (result.getCode() == 7202) {
                        nativeKakaoInviteResult(4, "", 0);
                    } else if (result.getCode() == 400) {
                        nativeKakaoInviteResult(1, "", 0);
                    } else {
                        nativeKakaoInviteResult(1, "", 0);
                    }
                }
            }
        });
    }

    public static void InviteKakaoFriendMultiPicker(final boolean isEndPage, String message, Map<String, String> map) {
        KGKakaoPicker.sendMultiInviteMessage(ModooMarbleKakao.mModooMarble, isEndPage, message, map, new KGResultCallback<List<KGKakaoPicker.KGKakaoUser>>() {
            @Override
            public void onResult(KGResult<List<KGKakaoPicker.KGKakaoUser>> result) {
                if (result.isSuccess() && result.getContent() != null) {
                    List<KGKakaoPicker.KGKakaoUser> users = result.getContent();

                    // The array is sized to the whole list, but null users are skipped, so their
                    // slots stay null at the end. For example, users [a, null, b] produce [a, b,
                    // null].
                    String[] strArray = new String[users.size()];
                    int index = 0;
                    for (KGKakaoPicker.KGKakaoUser user : users) {
                        if (user != null) {
                            strArray[index++] = user.getUuid();
                        }
                    }

                    // A successful but empty selection sends no native callback at all.
                    if (users.size() > 0) {
                        nativeKakaoInviteMultiResult(0, strArray);
                    }
                }
                else {
                    // Multi-invite failures are reported through the single-invite callback with
                    // code 1, whatever the SDK code was.
                    if (result.getCode() == 7301) {
                        nativeKakaoInviteResult(1, "", 0);
                    } else {
                        nativeKakaoInviteResult(1, "", 0);
                    }
                }
            }
        });
    }

    static public void JsetKakaoReceiveMessage() {
        mN2CustomKakaoImpl.setKakaoReceiveMessage();
    }

    /**
     * Performs a linear search of the cached friend list by service user id and returns the first
     * match. It returns null when the cache is unset or nothing matches. Every entry's IdP profile
     * must be a `KGKakaoProfile`, or the cast throws.
     */
    private static KGPlayer getKakaoProfile(long serviceUserId) {
        KGPlayer findProfile = null;
        long itemID = 0;

        if (mKakaoAppBuddyList != null) {
            for (KGPlayer profile : mKakaoAppBuddyList) {
                itemID = ((KGKakaoProfile) profile.getIdpProfile()).getServiceUserId().longValue();
                if (serviceUserId == itemID) {
                    findProfile = profile;
                    break;
                }
            }
        }

        return findProfile;
    }

    static public void JsendKakaoMessage(final String receiverId, final String templateID, final String parameter, final String message){
        mN2CustomKakaoImpl.sendKakaoMessage(receiverId, templateID, parameter, message);
    }

    static public void JsendKakaoMessageWithBitmap( String receiverId, String templateID, String imagePath, String parameter, String message){
        mN2CustomKakaoImpl.sendKakaoMessageWithBitmap(receiverId, templateID, imagePath, parameter, message);
    }


    /**
     * Always reports success with an empty string on the rendering thread.
     */
    public static void Unregister() {
        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                nativeKakaoUnregister(true, "", 0);
            }
        });
    }

    /**
     * Empty in this class; only a subclass loaded by `setN2CustomKakaoImpl` gives these three
     * methods any effect.
     */
    public void setKakaoReceiveMessage() {
    }

    public void sendKakaoMessage(final String receiverId, final String templateID, final String parameter, final String message) {
    }

    public void sendKakaoMessageWithBitmap(String receiverId, String templateID, String imagePath, String parameter, String message){
    }

    private static void setN2CustomKakaoImpl(){
        try {
            // `newInstance` needs an accessible no-argument constructor. Any failure, including a
            // missing class or a class that is not a subclass (`ClassCastException`), lands in the
            // catch block and falls back to the base class.
            mN2CustomKakaoImpl = (N2ZalvovanSKakao)Class.forName("kr.co.seltetro.utils.netmarbles.N2CustomKakao1").newInstance();
        } catch (Exception e) {
            mN2CustomKakaoImpl = null;
        }

        if (mN2CustomKakaoImpl == null) {
            mN2CustomKakaoImpl = new N2ZalvovanSKakao();
        }
    }
}
