/*
 * Stand-in for the maker SDK's "ZalvovanPC" sign-in channel plug-in (named in res/xml/nmplugin.xml).
 * signIn shows ZalvovanPCDialog with the "zalvovanPCUrl", "pcMemberUrl" and "pcCommonAuthUrl"
 * pages of the session's URL map; the tokens its /catchLogin page leaves are kept as the channel
 * ID (public token) and channel token (persistent token), and ChannelManager then connects the
 * channel to the player. Closing the dialog cancels the sign-in.
 */
package com.zalvovan.netmarblepc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;

public class ZalvovanPCChannel implements IChannel {
    private static final String TAG = "ZalvovanPCChannel";
    public static final String NAME = "ZalvovanPC";

    private static final class Holder {
        static final ZalvovanPCChannel instance = new ZalvovanPCChannel();
    }

    public static ZalvovanPCChannel getInstance() {
        return Holder.instance;
    }

    private ZalvovanPCChannel() {
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getCode() {
        return "10";
    }

    @Override
    public String getIdKey() {
        return "zalvovanPCKey";
    }

    /**
     * The dialog needs its layout; the urls are read at each sign-in.
     */
    @Override
    public boolean checkConfiguration() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        return context != null && Utils.getLayoutId(context, "nm_zalvovan_pc_view") != 0;
    }

    @Override
    public void print() {
        Log.i(TAG, "zalvovanPCUrl : " + SessionImpl.getInstance().getUrl("zalvovanPCUrl"));
    }

    @Override
    public void initialize() {
    }

    @Override
    public void signIn(final Session.ConnectToChannelListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            connectFailed(listener, new Result(196610, "Activity is null."));
            return;
        }
        SessionImpl session = SessionImpl.getInstance();
        String zalvovanPCUrl = session.getUrl("zalvovanPCUrl");
        String pcMemberUrl = session.getUrl("pcMemberUrl");
        String pcCommonAuthUrl = session.getUrl("pcCommonAuthUrl");
        if (TextUtils.isEmpty(zalvovanPCUrl) || TextUtils.isEmpty(pcMemberUrl) || TextUtils.isEmpty(pcCommonAuthUrl)) {
            connectFailed(listener, new Result(196609, "PC sign-in urls are not configured."));
            return;
        }

        final boolean[] signedIn = {false};
        ZalvovanPCDialog dialog = new ZalvovanPCDialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen, zalvovanPCUrl, pcMemberUrl, pcCommonAuthUrl);
        dialog.setSignInListener(new ZalvovanPCDialog.SignInListener() {
            @Override
            public void onSignIn(Result result, String pubToken, String pstToken) {
                signedIn[0] = true;
                if (result.isSuccess() == false) {
                    connectFailed(listener, result);
                    return;
                }
                ChannelDataManager.setConnectedChannelID(activity, NAME, pubToken);
                ChannelDataManager.setChannelToken(activity, NAME, pstToken);
                ChannelManager.getInstance().requestPlayerInfoByChannelID(NAME, pubToken, listener);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (signedIn[0] == false) {
                    connectFailed(listener, new Result(131073, "User canceled."));
                }
            }
        });
        dialog.show();
    }

    private void connectFailed(Session.ConnectToChannelListener listener, Result result) {
        if (listener != null) {
            listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
        }
    }

    /**
     * A channel ID kept from an earlier sign-in on this device signs the channel in again.
     */
    @Override
    public void autoSignIn(Session.ChannelSignInListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String channelID = context == null ? null : ChannelDataManager.getConnectedChannelID(context, NAME);
        if (listener != null) {
            listener.onChannelSignIn(TextUtils.isEmpty(channelID) ? new Result(65537, "Not signed in to ZalvovanPC.") : new Result(0, "Success"), NAME);
        }
    }

    @Override
    public void signOut(Session.DisconnectFromChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            ChannelDataManager.setConnectedChannelID(context, NAME, null);
            ChannelDataManager.setChannelToken(context, NAME, null);
        }
        if (listener != null) {
            listener.onDisconnect(new Result(0, "Success"));
        }
    }

    /**
     * The PC member server is not here: the binding is accepted as the tokens were.
     */
    @Override
    public void setChannel(String playerID, String gameToken, String channelID, Session.ConnectToChannelListener listener) {
        if (listener != null) {
            listener.onConnect(new Result(0, "Success"), new ArrayList<Session.ChannelConnectOption>());
        }
    }

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
