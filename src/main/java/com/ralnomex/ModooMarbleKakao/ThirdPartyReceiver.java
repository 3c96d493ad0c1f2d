/*
 * Broadcast receiver that logs every delivery and returns early on a null intent. It reads the
 * action but does nothing further with it.
 */
package com.ralnomex.ModooMarbleKakao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ThirdPartyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("============================= ThirdPartyReceiver", "Broadcast called!!!");

        if(intent == null)
        {
            return;
        }

        String action = intent.getAction();
    }
}
