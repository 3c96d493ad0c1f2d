/*
 * Stand-in for the maker's billing SDK: the game server's answer naming the transactions it has
 * granted and that may now be consumed. The answer is either a JSON array of transactions, or an
 * object {"resCode":0,"transactions":[...]}; a transaction is {"transactionId":"<id>"} or the id
 * itself. getResult(): 0, -9000 no answer, -9999 not JSON, -7 a non-zero resCode (the server
 * granted nothing), -8 no transaction named.
 */
package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConsumeData {
    private final boolean isPurchase;
    private final List<Long> transactionIds = new ArrayList<>();
    private final int result;

    public ConsumeData(boolean isPurchase, String serverResponse) {
        this.isPurchase = isPurchase;
        this.result = parse(serverResponse);
    }

    private int parse(String serverResponse) {
        if (TextUtils.isEmpty(serverResponse)) return -9000;
        JSONArray transactions;
        try {
            Object answer = new JSONTokener(serverResponse).nextValue();
            if (answer instanceof JSONArray) {
                transactions = (JSONArray) answer;
            } else if (answer instanceof JSONObject) {
                JSONObject object = (JSONObject) answer;
                if (object.has("resCode") && object.optInt("resCode", -1) != 0) return -7;
                transactions = object.optJSONArray("transactions");
            } else {
                return -9999;
            }
        } catch (JSONException e) {
            return -9999;
        }
        if (transactions == null) return -8;

        for (int i = 0; i < transactions.length(); i++) {
            Object item = transactions.opt(i);
            Object id = item instanceof JSONObject ? ((JSONObject) item).opt("transactionId") : item;
            try {
                transactionIds.add(Long.parseLong(String.valueOf(id).trim()));
            } catch (NumberFormatException e) {
                // not a transaction id: skipped
            }
        }
        return transactionIds.isEmpty() ? -8 : 0;
    }

    /** The transaction ids to consume. */
    public List<Long> getConsumeData() {
        return transactionIds;
    }

    public boolean isPurchase() {
        return isPurchase;
    }

    public int getResult() {
        return result;
    }
}
