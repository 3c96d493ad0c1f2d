/*
 * Sends analytics logs for the billing kit through LogImpl.sendPlatformLog. These are a kit
 * version log, purchase request and response logs, and per-purchase logs after restoring remaining
 * transactions or after consuming. Each method builds a String-to-Object parameter map from
 * PurchaseData, Purchase or IAPResult fields plus the configured game code. Failures are forwarded
 * by reflection to a crash reporter class, and any error on that path is swallowed. The remain and
 * consume logs are sent from a new thread per call; the version, request and response logs are
 * sent on the calling thread.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.os.Process;

import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {

    // logtype
    private static final int NMS_LOG_IAP_ID = 500;
    /**
     * Log type and detail IDs passed as the first two arguments of sendPlatformLog. The IAP type
     * pairs with the purchase, remain and consume details, and the version type pairs with the
     * version detail.
     */
    private static final int NMS_LOG_VERSION_ID = 6;

    // detailid
    private static final int NMS_DETAIL_ID__VERSION = 1;
    private static final int NMS_DETAIL_ID__PURCHASE_REQUEST = 30;
    private static final int NMS_DETAIL_ID__PURCHASE_RESPONSE = 31;
    private static final int NMS_DETAIL_ID__REMAIN = 40;
    private static final int NMS_DETAIL_ID__CONSUME = 50;

    /**
     * Preference file holding the last sent version for each kit name.
     */
    private static final String VERSION_STORE_NAME = "iapversions";
    private static final String TAG = "LogManager";

    /**
     * Null until getUrl picks a host or setUrl assigns one; once it is set, getUrl keeps returning
     * it.
     */
    private static String NMSLOG_HOST;


    /**
     * Kit names already handled in this process. The map is static, so it lasts for the process
     * lifetime, and it is a plain HashMap without synchronization.
     */
    private static Map<String, Boolean> isSent = new HashMap<String, Boolean>();

    /**
     * On the first call, chooses the development or production host from Utility.isDevZone and
     * caches it. A later change of zone has no effect unless setUrl resets the field.
     */
    private static String getUrl() {
        if (NMSLOG_HOST == null) {
            if(Utility.isDevZone()) {
                NMSLOG_HOST = "http://dev-log.example/";
            } else {
                NMSLOG_HOST = "http://log.example/";
            }
        }

        Log.d(TAG, "NMSLOG_HOST : " + NMSLOG_HOST);
        return NMSLOG_HOST;
    }

    /**
     * Overrides the cached host; passing null makes the next getUrl choose again.
     */
    public static void setUrl(String aUrl) {
        NMSLOG_HOST = aUrl;
    }

    /**
     * Sends each kit's version at most once per process. Across runs it sends only when the
     * version differs from the one stored after the last send. Example: if the stored value equals
     * aVersion ignoring case, the kit is only marked as sent; otherwise the log is sent, aVersion
     * is stored, and the kit is marked.
     */
    public static void sendVersionLog(Context aContext, String aKitName, String aVersion, String aGameCode) {
        // Checked before the context, so an already marked kit returns even when the context is
        // null.
        if( isSent.containsKey(aKitName) ) { // 이미 보낸 적이 있음
            return;
        }

        if( aContext == null ) {
            return;
        }

        try {
            String cachedVersion = PreferencesManager.read(aContext, VERSION_STORE_NAME, aKitName);
            if( cachedVersion != null && cachedVersion.equalsIgnoreCase(aVersion) ) {
                Log.d(TAG, "sdk version not changed : " + aKitName + " > " + aVersion);
                isSent.put(aKitName, true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("kitName", aKitName);
        param.put("version", aVersion);
        param.put("gameCode", aGameCode);
        LogImpl.getInstance().sendPlatformLog(NMS_LOG_VERSION_ID, NMS_DETAIL_ID__VERSION, param);

        Log.d(TAG, "version stored : " + aKitName + " > " + aVersion);

        // write current version for the next time will not be send version log if version not changed
        PreferencesManager.update(aContext, VERSION_STORE_NAME, aKitName, aVersion);

        isSent.put(aKitName, true);
    }

    /**
     * Calls the static reportPlatformLog of a crash reporter class by reflection, with the fixed
     * domain IAP_DOMAIN. If the class or method is absent, or the call throws, the exception is
     * swallowed and nothing is reported.
     */
    public static void sendCrashreportPlatformLog(String funcName, int responseCode, String message) {
        try{
            Class<?> clazz = Class.forName("net.zalvovan.crash.CrashReporter");
            Method method = clazz.getDeclaredMethod("reportPlatformLog", String.class,String.class, int.class, String.class);
            method.invoke(null, funcName, "IAP_DOMAIN", responseCode, message);
        } catch (Exception e){}
    }

    /**
     * The transaction and product IDs come from PurchaseData getters, while currency, amount,
     * product type and item ID are read from its JSON text. If that text fails to parse, the map
     * is sent empty. json.get throws on a missing key, so every key after it is left out, but the
     * log is still sent. Example: without amount, payCurrency goes in, while payAmount,
     * productType, productCode and GameCode do not.
     */
    public static void sendPurchaseRequestLog(Context aContext, PurchaseData aInfo) {
        if(aContext == null) {
            return;
        }

        Map<String, Object> param = new HashMap<String, Object>();
        Log.d(TAG, aInfo.toJSONString());
        try {
            JSONObject json = new JSONObject(aInfo.toJSONString());
            param.put("payOrderNo", Long.toString(aInfo.getTransactionId()));
            param.put("marketProductCode", aInfo.getProductId());
            param.put("payCurrency", json.get("currencyUnit"));
            param.put("payAmount", json.get("amount"));
            param.put("productType", json.get("productTypeCd"));
            param.put("productCode", json.get("itemId"));

            param.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PURCHASE_REQUEST, param);
    }

    /**
     * Result code, message and detail code always go in. When aInfo is given, the order number and
     * product IDs come from the request data, and the market-side fields come from the purchase.
     */
    public static void sendPurchaseResponseLog(Context aContext, IAPResult aResult, Purchase aPurchase, PurchaseData aInfo) {
        if(aContext == null) {
            return;
        }

        Map<String, Object> param = new HashMap<String, Object>();

        param.put("resultCode", aResult.getResponse());
        param.put("resultMessage", aResult.getMessage());
        param.put("resultDetailCode", aResult.getDetailCode());
        param.put("GameCode", ConfigurationImpl.getInstance().getGameCode());

        // purchase가 없으면 빈 값으로 채운다.
        Purchase purchase;
        // A null purchase is replaced by a placeholder of the current store type with empty
        // strings and 0L, so the getters below return blanks instead of throwing.
        if(aPurchase == null) {
            Log.i(TAG, "purchase is null");
            purchase = new PurchaseImpl(IAP.getStoreType(), "", 0L, "", "");
        } else {
            Log.i(TAG, aPurchase.toJSONString());
            purchase = aPurchase;
        }

        if(aInfo != null) {
            param.put("payOrderNo", Long.toString(aInfo.getTransactionId()));       // 결제요청시 보낸 거래번호
            param.put("marketOrderNo", purchase.getTransactionIdOnMarket());        // 마켓에서 생성된 거래번호
            param.put("marketProductCode", aInfo.getProductId());                   // 결재요청시 보낸 상품ID
            param.put("marketName", purchase.getStoreType());                       // 마켓명
            param.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());    // 마켓에서 발급된 가격
            param.put("marketCurrency", purchase.getCurrencyCodeOnMarket());        // 마켓에서 발급된 통화단위

            // Only productCode needs the JSON text; if it fails to parse, productCode is left out
            // and the other fields stay.
            JSONObject json = null;
            try {
                json = new JSONObject(aInfo.toJSONString());
                param.put("productCode", json.get("itemId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            param.put("payOrderNo", Long.toString(purchase.getTransactionId()));    // 결제요청시 보낸 거래번호
            param.put("marketOrderNo", purchase.getTransactionIdOnMarket());        // 마켓에서 생성된 거래번호
            param.put("marketProductCode", purchase.getProductId());                // 결재요청시 보낸 상품ID
            param.put("marketName", purchase.getStoreType());                       // 마켓명
            param.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());    // 마켓에서 발급된 가격
            param.put("marketCurrency", purchase.getCurrencyCodeOnMarket());        // 마켓에서 발급된 통화단위
            // Without request data there is no item ID, so productCode is sent as an empty string
            // to keep the key present.
            param.put("productCode", "");                 // 결재요청시 보낸 상품ID
        }

        LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PURCHASE_RESPONSE, param);
    }

    /**
     * On success, sends one remain log per purchase from a new thread, and does nothing when the
     * list is null or empty. On failure, it reports the result code and message by reflection
     * under the name getRemainTransactions. aContext is not read.
     */
    public static void sendGetRemainLog(Context aContext, IAPResult aResult, final List<Purchase> aPurchases) {
        if(aResult.isSuccess()) {
            if(aPurchases != null && aPurchases.size() > 0) {
                // aPurchases is final so the Runnable can capture it. The list is read later on
                // the new thread, so changing it meanwhile changes what gets logged.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        for(Purchase purchase : aPurchases) {
                            Map<String, Object> param = new HashMap<String, Object>();

                            param.put("GameCode", ConfigurationImpl.getInstance().getGameCode());

                            if(purchase == null) {
                                Log.i(TAG, "purchase is null");
                                // Reassigning the loop variable replaces the null only for this
                                // iteration; the list entry itself stays null.
                                purchase = new PurchaseImpl(IAP.getStoreType(), "", 0L, "", "");
                            } else {
                                Log.i(TAG, purchase.toJSONString());
                            }

                            param.put("payOrderNo", Long.toString(purchase.getTransactionId()));    // 결제요청시 보낸 거래번호
                            param.put("marketOrderNo", purchase.getTransactionIdOnMarket());        // 마켓에서 생성된 거래번호
                            param.put("marketProductCode", purchase.getProductId());                // 결재요청시 보낸 상품ID
                            param.put("marketName", purchase.getStoreType());                       // 마켓명
                            param.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());    // 마켓에서 발급된 가격
                            param.put("marketCurrency", purchase.getCurrencyCodeOnMarket());        // 마켓에서 발급된 통화단위
                            LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__REMAIN, param);
                        }
                    }
                });

                thread.start();
            }

        } else {

            try {
                Class<?> clazz = Class.forName("net.zalvovan.crash.CrashReporter");
                Method method = clazz.getDeclaredMethod("reportPlatformLog", String.class,String.class, int.class, String.class);
                method.invoke(null, "getRemainTransactions", "IAP_DOMAIN", aResult.getResponse(), aResult.getMessage());
            } catch (Exception e){}
        }
    }

    /**
     * Follows the flow of sendGetRemainLog with the consume detail ID. It also returns early on a
     * null context and lowers the sending thread to background priority. Failures are reported by
     * reflection with the function name getRemainTransactions.
     */
    public static void sendConsumeLog(Context aContext, IAPResult aResult, final List<Purchase> aPurchases) {
        if(aContext == null) {
            return;
        }

        if(aResult.isSuccess()) {
            if(aPurchases != null && aPurchases.size() > 0) {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Background priority keeps this logging loop from competing for CPU with
                        // foreground threads.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                        for(Purchase purchase : aPurchases) {
                            Map<String, Object> param = new HashMap<String, Object>();

                            param.put("GameCode", ConfigurationImpl.getInstance().getGameCode());

                            if(purchase == null) {
                                Log.i(TAG, "purchase is null");
                                purchase = new PurchaseImpl(IAP.getStoreType(), "", 0L, "", "");
                            } else {
                                Log.i(TAG, purchase.toJSONString());
                            }

                            param.put("payOrderNo", Long.toString(purchase.getTransactionId()));    // 결제요청시 보낸 거래번호
                            param.put("marketOrderNo", purchase.getTransactionIdOnMarket());        // 마켓에서 생성된 거래번호
                            param.put("marketProductCode", purchase.getProductId());                // 결재요청시 보낸 상품ID
                            param.put("marketName", purchase.getStoreType());                       // 마켓명
                            param.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());    // 마켓에서 발급된 가격
                            param.put("marketCurrency", purchase.getCurrencyCodeOnMarket());        // 마켓에서 발급된 통화단위
                            LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__CONSUME, param);
                        }
                    }
                });

                thread.start();
            }

        } else {

            try {
                Class<?> clazz = Class.forName("net.zalvovan.crash.CrashReporter");
                Method method = clazz.getDeclaredMethod("reportPlatformLog", String.class,String.class, int.class, String.class);
                method.invoke(null, "getRemainTransactions", "IAP_DOMAIN", aResult.getResponse(), aResult.getMessage());
            } catch (Exception e){}
        }
    }
}
