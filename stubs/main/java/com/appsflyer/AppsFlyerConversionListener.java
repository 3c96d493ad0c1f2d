/*
 * Stand-in for the AppsFlyer SDK's conversion listener (install attribution data); the app hands
 * none (null), so it declares no callbacks here.
 */
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
