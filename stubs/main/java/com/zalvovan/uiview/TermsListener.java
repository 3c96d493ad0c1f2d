/*
 * Stand-in for the maker SDK's terms-of-service screen listener.
 */
package com.zalvovan.uiview;

import java.util.Map;

public interface TermsListener {
    void onOpened();

    void onClosed(int reason, String message, Map<String, Boolean> gameCustomFields);

    void onFailed(int errorCode, String message, Object rawData);
}
