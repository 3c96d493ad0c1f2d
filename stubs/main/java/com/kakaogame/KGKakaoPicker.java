/*
 * Stand-in for the Kakao Game SDK's friend picker: a dialog listing the friends of the device's
 * Kakao account (KGLocalAccount); the chosen friends get the invite. Closing it cancels (9001);
 * a logged-out account gives 401, no friends 7002.
 */
package com.kakaogame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KGKakaoPicker {
    public static final int NO_FRIENDS = 7002;

    /** The friend chosen in the picker. */
    public static class KGKakaoUser {
        private final String uuid;

        KGKakaoUser(KGKakaoProfile profile) {
            this.uuid = profile.getUUID();
        }

        public String getUuid() {
            return uuid;
        }
    }

    private static <T> List<KGKakaoProfile> friendsOrFail(Activity activity, KGResultCallback<T> callback) {
        if (activity == null) {
            callback.onResult(KGResult.<T>getResult(400, "Activity is null."));
            return null;
        }
        if (!KGSession.isLoggedIn()) {
            callback.onResult(KGResult.<T>getResult(KGResult.NOT_AUTHORIZED, "Not logged in."));
            return null;
        }
        List<KGKakaoProfile> friends = KGLocalAccount.getFriends();
        if (friends.isEmpty()) {
            callback.onResult(KGResult.<T>getResult(NO_FRIENDS, "No friends to invite."));
            return null;
        }
        return friends;
    }

    private static String[] names(List<KGKakaoProfile> friends) {
        String[] names = new String[friends.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = friends.get(i).getNickname();
        return names;
    }

    /**
     * Nothing is delivered here, unlike the Kakao SDK, which sends the invite to the friend
     * through KakaoTalk; this stub only adds it to KGLocalAccount's in-memory list of sent
     * messages, keyed by the friend's player id and the template id "invite".
     */
    private static void recordInvite(KGKakaoProfile friend, String message, Map<String, String> params) {
        Map<String, String> sent = new java.util.HashMap<>();
        if (params != null)
            sent.putAll(params);
        sent.put("message", message);
        KGLocalAccount.addSentMessage(new KGLocalAccount.SentMessage(friend.getPlayerId(), "invite", sent));
    }

    public static void sendSingleInviteMessage(Activity activity, boolean isEndPage, final String message,
                                               final Map<String, String> params, final KGResultCallback<KGKakaoUser> callback) {
        final List<KGKakaoProfile> friends = friendsOrFail(activity, callback);
        if (friends == null)
            return;
        final boolean[] answered = {false};
        new AlertDialog.Builder(activity)
                .setTitle("Invite a friend")
                .setItems(names(friends), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        recordInvite(friends.get(which), message, params);
                        callback.onResult(KGResult.getSuccessResult(new KGKakaoUser(friends.get(which))));
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0]) {
                            answered[0] = true;
                            callback.onResult(KGResult.<KGKakaoUser>getResult(KGResult.USER_CANCELED, "User cancelled."));
                        }
                    }
                })
                .show();
    }

    public static void sendMultiInviteMessage(Activity activity, boolean isEndPage, final String message,
                                              final Map<String, String> params, final KGResultCallback<List<KGKakaoUser>> callback) {
        final List<KGKakaoProfile> friends = friendsOrFail(activity, callback);
        if (friends == null)
            return;
        final boolean[] checked = new boolean[friends.size()];
        final boolean[] answered = {false};
        new AlertDialog.Builder(activity)
                .setTitle("Invite friends")
                .setMultiChoiceItems(names(friends), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("Invite", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<KGKakaoUser> users = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                recordInvite(friends.get(i), message, params);
                                users.add(new KGKakaoUser(friends.get(i)));
                            }
                        }
                        answered[0] = true;
                        if (users.isEmpty())
                            callback.onResult(KGResult.<List<KGKakaoUser>>getResult(KGResult.USER_CANCELED, "No friend chosen."));
                        else
                            callback.onResult(KGResult.getSuccessResult(users));
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0]) {
                            answered[0] = true;
                            callback.onResult(KGResult.<List<KGKakaoUser>>getResult(KGResult.USER_CANCELED, "User cancelled."));
                        }
                    }
                })
                .show();
    }
}
