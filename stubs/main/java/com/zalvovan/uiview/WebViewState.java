/*
 * Stand-in for the maker SDK's web view screen event kinds.
 */
package com.zalvovan.uiview;

public enum WebViewState {
    OPENED,
    CLOSED,
    FAILED,
    REWARDED
}
