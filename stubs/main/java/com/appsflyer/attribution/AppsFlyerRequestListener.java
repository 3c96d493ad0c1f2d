/*
 * Stand-in for the AppsFlyer SDK's request listener (result of start and logEvent).
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
