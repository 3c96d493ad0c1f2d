/*
 * Stand-in for the maker SDK's sign-in channel plug-in contract. Session routes channel calls to
 * the plug-in whose getName() matches, and hands it the activity callbacks.
 */
package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.Session;

public interface IChannel {
    String getName();

    String getCode();

    String getIdKey();

    boolean checkConfiguration();

    void print();

    void initialize();

    void signIn(Session.ConnectToChannelListener listener);

    void autoSignIn(Session.ChannelSignInListener listener);

    void signOut(Session.DisconnectFromChannelListener listener);

    void setChannel(String playerID, String gameToken, String channelID, Session.ConnectToChannelListener listener);

    boolean provideOption();

    boolean provideCancelOption();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);
}
