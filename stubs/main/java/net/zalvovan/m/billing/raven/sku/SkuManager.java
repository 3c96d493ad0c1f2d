/*
 * Stand-in for the maker's SKU server client: answers a SKU query from the local item table
 * (SkuTable), for the store and kind asked (kindType "ALL" or none: every kind), on the main thread
 * as the server's answer would come. Each answer is kept in CacheManager under its cache key. A
 * query it cannot read is answered with PARAMETER_INVALIDATE, and shown in an alert unless
 * setUseAlert(false).
 */
package net.zalvovan.m.billing.raven.sku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zalvovan.m.billing.raven.internal.CacheManager;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuManager {
    private static boolean useAlert = true;

    private final Context context;
    private final String cacheKey;
    private final Handler handler = new Handler(Looper.getMainLooper());

    SkuManager(Context context, String cacheKey) {
        this.context = context.getApplicationContext();
        this.cacheKey = cacheKey;
    }

    public static void setUseAlert(boolean use) {
        useAlert = use;
    }

    public void querySkuList(String skuDataJson, final OnSkuListener listener) {
        IAPResult answer;
        final List<IAPSku> skuList = new ArrayList<>();
        try {
            JSONObject skuData = new JSONObject(skuDataJson);
            String storeType = skuData.optString("storeType");
            String kindType = skuData.optString("kindType");
            if (TextUtils.isEmpty(storeType)) throw new JSONException("storeType is missing");
            for (String line : SkuTable.ROWS) {
                String[] row = line.split("\\|", -1);
                if (!row[SkuTable.STORE].equalsIgnoreCase(storeType)) continue;
                if (!TextUtils.isEmpty(kindType) && !kindType.equalsIgnoreCase("ALL")
                        && !kindType.equalsIgnoreCase(row[SkuTable.KIND_TYPE])) continue;
                long amount = Long.parseLong(row[SkuTable.AMOUNT]);
                skuList.add(new IAPSku(row[SkuTable.ITEM_ID], row[SkuTable.PRODUCT_ID], amount, row[SkuTable.CURRENCY],
                        row[SkuTable.SYMBOL], row[SkuTable.NAME], row[SkuTable.NOTE], row[SkuTable.SOURCE],
                        row[SkuTable.SYMBOL] + NumberFormat.getIntegerInstance(Locale.US).format(amount)));
            }
            CacheManager.saveSkuList(context, cacheKey, storeType, skuList);
            answer = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
        } catch (JSONException | NullPointerException e) {
            answer = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                    IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - " + e.getMessage());
            showAlert(answer);
        }
        final IAPResult result = answer;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuList(result, result.isSuccess() ? skuList : null);
            }
        });
    }

    /** The same items as JSON text, with every field of the table. */
    public void querySkuListCustom(String skuDataJson, final OnSkuCustomListener listener) {
        querySkuList(skuDataJson, new OnSkuListener() {
            @Override
            public void onSkuList(IAPResult result, List<IAPSku> skuList) {
                if (skuList == null) {
                    listener.onSkuListCustom(result, null);
                    return;
                }
                JSONArray items = new JSONArray();
                try {
                    for (IAPSku sku : skuList) {
                        items.put(new JSONObject().put("itemId", sku.getItemId()).put("productId", sku.getProductId())
                                .put("amount", sku.getAmount()).put("currencyCd", sku.getCurrencyCd())
                                .put("currencySymbol", sku.getCurrencySymbol()).put("dispName", sku.getDispName())
                                .put("dispNote", sku.getDispNote()).put("source", sku.getSource())
                                .put("dispAmount", sku.getDispAmount()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSkuListCustom(result, items.toString());
            }
        });
    }

    private void showAlert(final IAPResult result) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (!useAlert || activity == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(result.getMessage() + " (" + result.getResponse() + ")")
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
