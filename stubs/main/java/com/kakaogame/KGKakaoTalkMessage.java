/*
 * Stand-in for the Kakao Game SDK's KakaoTalk game messages: the "allow messages" setting of the
 * device's Kakao account (a dialog) and sending a game message to a friend, accepted when the
 * friend allows messages (else 7202) and kept in KGLocalAccount.
 */
package com.kakaogame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

public class KGKakaoTalkMessage {
    public static final int MESSAGE_BLOCKED = 7202;

    public static void showAllowMessageSettingView(Activity activity, final KGResultCallback<Boolean> callback) {
        if (activity == null) {
            callback.onResult(KGResult.<Boolean>getResult(400, "Activity is null."));
            return;
        }
        if (!KGSession.isLoggedIn()) {
            callback.onResult(KGResult.<Boolean>getResult(KGResult.NOT_AUTHORIZED, "Not logged in."));
            return;
        }
        final boolean[] answered = {false};
        new AlertDialog.Builder(activity)
                .setTitle("KakaoTalk messages")
                .setMessage("Receive game messages from friends?")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        KGLocalAccount.setAllowedMessage(true);
                        callback.onResult(KGResult.getSuccessResult(true));
                    }
                })
                .setNegativeButton("Block", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        KGLocalAccount.setAllowedMessage(false);
                        callback.onResult(KGResult.getSuccessResult(false));
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0]) {
                            answered[0] = true;
                            callback.onResult(KGResult.<Boolean>getResult(KGResult.USER_CANCELED, "User cancelled."));
                        }
                    }
                })
                .show();
    }

    public static void sendNewGameMessage(KGKakaoProfile receiver, String templateId, Map<String, String> params,
                                          KGResultCallback<Boolean> callback) {
        if (!KGSession.isLoggedIn()) {
            callback.onResult(KGResult.<Boolean>getResult(KGResult.NOT_AUTHORIZED, "Not logged in."));
            return;
        }
        KGKakaoProfile friend = receiver == null ? null : KGLocalAccount.findFriend(receiver.getPlayerId());
        if (friend == null) {
            callback.onResult(KGResult.<Boolean>getResult(KGResult.NOT_FOUND, "Not a friend."));
            return;
        }
        if (!friend.isAllowedMessage()) {
            callback.onResult(KGResult.<Boolean>getResult(MESSAGE_BLOCKED, "The friend does not receive messages."));
            return;
        }
        // The message is only recorded in KGLocalAccount's in-memory list, unlike the Kakao SDK,
        // which sends it to the friend through KakaoTalk; a copy of params is kept, and null
        // params become an empty map.
        KGLocalAccount.addSentMessage(new KGLocalAccount.SentMessage(friend.getPlayerId(), templateId,
                params == null ? new HashMap<String, String>() : new HashMap<>(params)));
        callback.onResult(KGResult.getSuccessResult(true));
    }
}
