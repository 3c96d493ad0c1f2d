/* Stand-in for Google Play Billing Library 1.x: what a purchase flow is asked to buy. */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;
    private String type;
    private String oldSku;
    /**
     * Stored but never read back, since no getter exists, whereas the library's class has
     * getReplaceSkusProrationMode.
     */
    private int prorationMode;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getSku() {
        return sku;
    }

    String getType() {
        return type;
    }

    String getOldSku() {
        return oldSku;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public Builder setReplaceSkusProrationMode(int prorationMode) {
            params.prorationMode = prorationMode;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
