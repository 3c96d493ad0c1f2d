/* Stand-in for the maker's billing SDK: which SKU list is asked for (store, kind, world, character). */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuData {
    private final JSONObject json = new JSONObject();

    public SkuData(String storeType) {
        put("storeType", storeType);
    }

    public void setKindType(String kindType) {
        put("kindType", kindType);
    }

    public void setWorldId(String worldId) {
        put("worldId", worldId);
    }

    public void setCharacterId(String characterId) {
        put("characterId", characterId);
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
