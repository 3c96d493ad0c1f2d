/*
 * Drives in-app purchase through JNIGateway's static entry points the way the native game calls
 * them, on an activity started under Robolectric, and checks what reaches the native side through
 * the calls NativeCalls records. Each test first calls start, which sets the test store's paid
 * flag, builds the activity, creates the session and runs IAPInit. The main looper is idled after
 * every step because the answers to the native side are posted there. serverResponse builds the
 * purchase approval the game passes in, and transactions reads back the JSON array a callback
 * carried. reset and unpaid restore the store type answer, the unpaid store and the activity, so
 * no state leaks between tests.
 */
package kr.co.seltetro.momak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.TestPlayStore;
import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;
import com.zalvovan.core.LogImpl;

import java.util.List;

import kr.co.seltetro.utils.JNIGateway;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;

import nativeside.NativeCalls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** In-app purchase as the native game drives it through JNIGateway, on the running app. */
@RunWith(RobolectricTestRunner.class)
public class ZalvovanIAPTest {
    /**
     * Product id put in every server response and expected back in the sku list, the purchase and
     * its receipt.
     */
    private static final String PRODUCT = "com.ralnomex.modoomarble.dia60";
    /**
     * Kept so unpaid can take the activity down; it stays null when a test fails before start
     * builds one.
     */
    private ActivityController<ModooMarbleKakao> controller;
    private ModooMarbleKakao activity;

    @Before
    public void reset() {
        // Clears calls and canned answers recorded by earlier tests; nativeGetIAPType then answers
        // 0, which every test keeps except the one that switches to 3 for the permission path.
        NativeCalls.reset();
        NativeCalls.setAnswer("JNIGateway.nativeGetIAPType", 0);
    }

    @After
    public void unpaid() {
        // The paid flag is reset here so that a paid test cannot make the next test's store accept
        // purchases.
        TestPlayStore.setPaid(false);
        // pause, stop and destroy in the order Android uses, followed by an idle so work posted by
        // the teardown runs before the next test.
        if (controller != null) controller.pause().stop().destroy();
        idle();
    }

    /** The app started as Android starts it, its session created and IAP initialised by the game. */
    private void start(boolean paid) {
        // Set before the activity is built, so everything the app does afterwards sees the wanted
        // store state.
        TestPlayStore.setPaid(paid);
        controller = Robolectric.buildActivity(ModooMarbleKakao.class).setup();
        activity = controller.get();
        // The session is created before IAPInit, as the game does, and the looper is drained
        // between the steps so each one's posted work finishes before the next begins.
        N2ZalvovanSSession.JcreateSession();
        idle();
        JNIGateway.IAPInit();
        idle();
    }

    private static void idle() {
        // Runs every task now due on the main looper; assertions on native callbacks are only
        // meaningful after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A successful approval (resCode 0) for this app's package, PRODUCT and the given transaction
     * id; the invalid-response test changes one field of it at a time.
     */
    private String serverResponse(String transactionId) throws Exception {
        return new JSONObject().put("resCode", 0).put("applicationId", activity.getPackageName())
                .put("productId", PRODUCT).put("productTypeCd", "C").put("kindType", "C")
                .put("transactionId", transactionId).put("amount", 1200).put("currencyUnit", "KRW")
                .put("itemId", "momak_dia_60").toString();
    }

    /**
     * Arguments of the latest JNIGateway.<name> call, or null when it was never made, so absence
     * can be asserted.
     */
    private static Object[] last(String name) {
        NativeCalls.Call call = NativeCalls.last("JNIGateway." + name);
        return call == null ? null : call.args;
    }

    private static int count(String name) {
        return NativeCalls.named("JNIGateway." + name).size();
    }

    /** The transactions sent by nativePurchases/nativeRemainTransactions, after checking the length sent with them. */
    private static JSONArray transactions(String name) throws Exception {
        // args[0] is the JSON text and args[1] the length sent with it, which must match, e.g.
        // "[]" comes with 2.
        Object[] args = last(name);
        assertNotNull(name + " not called", args);
        assertEquals(((String) args[0]).length(), args[1]);
        return new JSONArray((String) args[0]);
    }

    /**
     * Counts the platform logs sent with ids 500 and 30; callers compare against an earlier count,
     * so only logs from the call under test matter.
     */
    private static int purchaseRequestLogs() {
        int n = 0;
        for (LogImpl.PlatformLog log : LogImpl.getInstance().getSentPlatformLogs()) {
            if (log.logId == 500 && log.logDetailId == 30) n++;
        }
        return n;
    }

    @Test
    public void initThenSkuListSendsTheItemTable() throws Exception {
        start(false);
        JNIGateway.IAPSkuList("");
        idle();

        // The first argument of nativeSkuList is an object whose skuList array holds four items;
        // the first is the 60-diamond item priced 1200 KRW and shown as "₩1,200".
        JSONArray items = new JSONObject((String) last("nativeSkuList")[0]).getJSONArray("skuList");
        assertEquals(4, items.length());
        JSONObject first = items.getJSONObject(0);
        assertEquals("momak_dia_60", first.getString("itemId"));
        assertEquals(PRODUCT, first.getString("productId"));
        assertEquals(1200, first.getInt("amount"));
        assertEquals("KRW", first.getString("currencyCd"));
        assertEquals("₩1,200", first.getString("dispAmount"));
    }

    @Test
    public void unpaidStoreRefusesAValidPurchase() throws Exception {
        start(false);
        // Taken before the purchase, so the one request log this purchase adds can be told apart
        // from earlier logs.
        int logs = purchaseRequestLogs();
        JNIGateway.IAPPurchase("777", serverResponse("123456789"));
        idle();

        assertEquals(logs + 1, purchaseRequestLogs());
        // An unpaid store answers with "ERROR" and 5 and no purchase is sent.
        assertEquals(List.of("ERROR", 5), List.of(last("nativePurchasesError")));
        assertEquals(0, count("nativePurchases"));
        JNIGateway.IAPGetRemainTransactions();
        idle();
        // No purchase was saved, so the remain callback is not made at all, not even with an empty
        // list.
        assertEquals(0, count("nativeRemainTransactions"));
    }

    @Test
    public void paidPurchaseSendsTheSignedReceipt() throws Exception {
        start(true);
        JNIGateway.IAPPurchase("777", serverResponse("123456789"));
        idle();

        assertEquals(0, count("nativePurchasesError"));
        JSONArray sent = transactions("nativePurchases");
        assertEquals(1, sent.length());
        JSONObject purchase = sent.getJSONObject(0);
        assertEquals("123456789", purchase.getString("transactionId"));
        assertEquals(PRODUCT, purchase.getString("itemId"));
        // purchaseDataOrigin is the store receipt itself; its orderId must equal the
        // transactionIdOnMarket given to the game.
        JSONObject receipt = new JSONObject(purchase.getString("purchaseDataOrigin"));
        assertEquals(purchase.getString("transactionIdOnMarket"), receipt.getString("orderId"));
        assertEquals(PRODUCT, receipt.getString("productId"));
        assertEquals(activity.getPackageName(), receipt.getString("packageName"));
        // purchaseData is a JSON object whose own purchaseData field is the receipt in Base64; the
        // decoded text is parsed and serialised again so that the comparison ignores key order and
        // spacing.
        String original = new String(Base64.decode(
                new JSONObject(purchase.getString("purchaseData")).getString("purchaseData"), Base64.DEFAULT));
        assertEquals(new JSONObject(original).toString(), receipt.toString());
        // The signature is checked against the decoded text exactly as it was signed, not against
        // the re-serialised form.
        assertTrue(TestPlayStore.verifies(original, purchase.getString("signature")));
    }

    @Test
    public void invalidServerResponsesAreRefusedBeforeTheStore() throws Exception {
        start(true);
        String valid = serverResponse("123456789");
        // Each entry breaks one rule: empty, not JSON, null resCode, nonzero resCode, another
        // app's id, empty product id, or empty product type.
        String[] invalid = {
            "",
            "not json",
            new JSONObject(valid).put("resCode", JSONObject.NULL).toString(),
            new JSONObject(valid).put("resCode", 3001).toString(),
            new JSONObject(valid).put("applicationId", "com.other.app").toString(),
            new JSONObject(valid).put("productId", "").toString(),
            new JSONObject(valid).put("productTypeCd", "").toString(),
        };
        int logs = purchaseRequestLogs();
        for (int i = 0; i < invalid.length; i++) {
            JNIGateway.IAPPurchase("777", invalid[i]);
            idle();
            // The error count must grow by exactly one per answer, so each refusal is reported
            // once; the message names the index that failed.
            assertEquals("answer " + i, i + 1, count("nativePurchasesError"));
        }
        // No purchase request was logged, which shows every refusal happened before the store was
        // asked.
        assertEquals(logs, purchaseRequestLogs());
        assertEquals(0, count("nativePurchases"));
    }

    @Test
    public void remainListsSavedPurchasesUntilTheServerConsumesThem() throws Exception {
        start(true);
        JNIGateway.IAPPurchase("777", serverResponse("123456789"));
        idle();

        // Asked twice: listing does not remove anything, and the last listing still holds the one
        // purchase.
        JNIGateway.IAPGetRemainTransactions();
        idle();
        JNIGateway.IAPGetRemainTransactions();
        idle();
        JSONArray remain = transactions("nativeRemainTransactions");
        assertEquals(1, remain.length());
        assertEquals("123456789", remain.getJSONObject(0).getString("transactionId"));
        assertEquals(activity.getPackageName(), remain.getJSONObject(0).getString("applicationId"));

        // Consume answers that must not remove the purchase: another transaction id, a nonzero
        // resCode, and no transactions list.
        for (String notGranted : new String[] {"{\"resCode\":0,\"transactions\":[{\"transactionId\":\"5\"}]}",
                "{\"resCode\":1,\"transactions\":[{\"transactionId\":\"123456789\"}]}", "{\"resCode\":0}"}) {
            JNIGateway.IAPConsumeItems(notGranted);
            idle();
            JNIGateway.IAPGetRemainTransactions();
            idle();
            assertEquals(notGranted, 1, transactions("nativeRemainTransactions").length());
        }

        // Only a resCode 0 answer naming this transaction removes it; the next listing is still
        // sent, as an empty array.
        JNIGateway.IAPConsumeItems("{\"resCode\":0,\"transactions\":[{\"transactionId\":\"123456789\"}]}");
        idle();
        JNIGateway.IAPGetRemainTransactions();
        idle();
        assertEquals(0, transactions("nativeRemainTransactions").length());
    }

    @Test
    public void antiFraudViewReportsOnceWhenClosed() {
        start(false);
        JNIGateway.IAPAntiFraud();
        idle();

        Dialog view = ShadowDialog.getLatestDialog();
        assertTrue(view.isShowing());
        // Nothing is reported while the anti-fraud dialog is open.
        assertEquals(0, count("nativeOnFraud"));
        view.dismiss();
        idle();
        // A second dismiss must not report again: exactly one nativeOnFraud.
        view.dismiss();
        idle();
        assertEquals(1, count("nativeOnFraud"));
    }

    @Test
    public void storeType3WaitsForThePhoneStatePermission() throws Exception {
        start(true);
        // Switched after start, so IAPInit ran with type 0 and only the purchase sees type 3.
        NativeCalls.setAnswer("JNIGateway.nativeGetIAPType", 3);
        JNIGateway.IAPPurchase("777", serverResponse("123456789"));
        idle();

        // With type 3 the purchase asks for READ_PHONE_STATE and sends neither a purchase nor an
        // error until the answer comes.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(last("nativePurchases"));
        assertNull(last("nativePurchasesError"));

        // The grant is recorded in the shadow application and then delivered with the request's
        // own code; only then does the purchase go through.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("123456789", transactions("nativePurchases").getJSONObject(0).getString("transactionId"));
    }
}
