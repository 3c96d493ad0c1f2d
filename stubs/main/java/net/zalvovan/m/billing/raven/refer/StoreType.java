/* Stand-in for the maker's billing SDK: the stores by their type names. */
package net.zalvovan.m.billing.raven.refer;

public enum StoreType {
    GooglePlay("googleplay");

    private final String type;

    StoreType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
