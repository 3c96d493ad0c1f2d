/*
 * Stand-in for the maker's billing SDK: the game server's answer to a purchase request, checked
 * before any store is asked. getResult() is 0 when it can be bought, or says what is wrong:
 * -9000 no answer, -9999 not JSON, -9001 no resCode (a non-zero resCode is passed on as it is),
 * -9003 applicationId missing or not this app's (Google Play), -9005 no productId, -9006 no
 * productTypeCd. An answer without a transactionId gets a new 9-digit one.
 */
package net.zalvovan.m.billing.raven.refer;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;

import net.zalvovan.m.billing.raven.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private JSONObject json = new JSONObject();
    private int result;

    public PurchaseData(String serverResponse) {
        result = check(serverResponse);
    }

    public static PurchaseData getObject(String json) throws JSONException {
        new JSONObject(json);
        return new PurchaseData(json);
    }

    private int check(String serverResponse) {
        if (TextUtils.isEmpty(serverResponse)) return -9000;
        try {
            json = new JSONObject(serverResponse);
        } catch (JSONException e) {
            return -9999;
        }
        if (json.isNull("resCode")) return -9001;
        int resCode = json.optInt("resCode", -9001);
        if (resCode != 0) return resCode;

        String applicationId = json.optString("applicationId");
        if (TextUtils.isEmpty(applicationId)) return -9003;
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context != null && StoreType.GooglePlay.getType().equalsIgnoreCase(IAP.getStoreType())
                && !applicationId.equals(context.getPackageName())) return -9003;

        if (TextUtils.isEmpty(json.optString("productId"))) return -9005;
        if (TextUtils.isEmpty(json.optString("productTypeCd"))) return -9006;

        if (json.optLong("transactionId", 0L) == 0L) setTransactionId(Utility.generateTransactionId(9));
        return 0;
    }

    public int getResult() {
        return result;
    }

    public long getTransactionId() {
        return json.optLong("transactionId", 0L);
    }

    public void setTransactionId(long transactionId) {
        try {
            json.put("transactionId", transactionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String toJSONString() {
        return json.toString();
    }
}
