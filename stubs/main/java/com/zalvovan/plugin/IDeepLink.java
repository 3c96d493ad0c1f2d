/*
 * Stand-in for the maker SDK's deep-link plug-in contract.
 */
package com.zalvovan.plugin;

import android.net.Uri;

public interface IDeepLink extends IPlugin {
    void onDeepLink(Uri uri);
}
