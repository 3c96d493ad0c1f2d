/*
 * Stand-in for the AppsFlyer SDK's unified deep link listener.
 */
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult deepLinkResult);
}
