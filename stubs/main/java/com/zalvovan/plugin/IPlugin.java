/*
 * Stand-in for the maker SDK's plug-in contract shared by IUIView, IDeepLink and IRequest: the
 * session hooks and the activity callbacks that Session hands to every plug-in named in
 * res/xml/nmplugin.xml.
 */
package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

public interface IPlugin {
    void onCreatedSession();

    void onSignedSession();

    void onUpdatedSession(int result);

    void onInitializedSession();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);
}
