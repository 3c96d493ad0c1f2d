/* Stand-in for the maker's billing SDK: what a pay or anti-fraud request is about, as JSON. */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionData {
    private final JSONObject json = new JSONObject();

    public TransactionData(String storeType) {
        put("storeType", storeType);
    }

    public void setItemId(String itemId) {
        put("itemId", itemId);
    }

    public void setModeFlag(String modeFlag) {
        put("modeFlag", modeFlag);
    }

    public void setWorldId(String worldId) {
        put("worldId", worldId);
    }

    public void addParam(String key, String value) {
        put(key, value);
    }

    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJSONString() {
        return json.toString();
    }
}
