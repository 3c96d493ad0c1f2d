/* Stand-in for the maker's billing SDK: makes the store for a store type; only Google Play is here. */
package net.zalvovan.m.billing.raven.impl.factory;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.impl.google.googleplay.GooglePlayIAP;

public class IAPFactory {
    /** The store, or null for a store type this build has none for. */
    public static IIAP create(String storeType) {
        if (GooglePlayIAP.STORE_TYPE.equalsIgnoreCase(storeType)) {
            return new GooglePlayIAP();
        }
        return null;
    }
}
