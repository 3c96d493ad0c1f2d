/*
 * Stand-in for the maker SDK's platform details object: its gateway addresses, read from the
 * session's URL map (res/xml/nmconfiguration.xml).
 */
package com.zalvovan.base;

import com.zalvovan.core.SessionImpl;

public final class PlatformDetails {
    public static final PlatformDetails INSTANCE = new PlatformDetails();

    private PlatformDetails() {
    }

    public String getGatewayUrl() {
        return SessionImpl.getInstance().getUrl("gatewayUrl");
    }

    public String getGatewayUrlAuth() {
        return SessionImpl.getInstance().getUrl("gatewayUrlAuth");
    }
}
