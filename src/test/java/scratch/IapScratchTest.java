package scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.TestPlayStore;
import com.zalvovan.core.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.*;
import net.zalvovan.m.billing.raven.listener.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class IapScratchTest {
    @After public void unpaid() { TestPlayStore.setPaid(false); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    String resp(Activity a, String tx) {
        return "{\"resCode\":0,\"applicationId\":\"" + a.getPackageName() + "\",\"productId\":\"com.x.dia60\",\"productTypeCd\":\"C\",\"kindType\":\"C\",\"transactionId\":\"" + tx + "\",\"amount\":1200,\"currencyUnit\":\"KRW\",\"itemId\":\"momak_dia_60\"}";
    }

    @Test public void flows() throws Exception {
        TestPlayStore.setPaid(true);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.getInstance().setActivity(a);
        assertTrue(IAP.createIAP("googleplay"));
        idle();
        final List<Object> got = new ArrayList<>();
        IAP.purchase(new PurchaseData(resp(a, "123456789")), new OnPurchaseListener() {
            public void onPurchase(IAPResult r, Purchase p) { got.add(r); got.add(p); }
        });
        idle();
        System.out.println("PURCHASE " + got);
        assertTrue(((IAPResult) got.get(0)).isSuccess());
        Purchase p = (Purchase) got.get(1);
        System.out.println(p.toJSONString());
        assertEquals(123456789L, p.getTransactionId());
        assertTrue(TestPlayStore.verifies(p.getReceipt(), p.getSignature()));
        got.clear();
        IAP.getRemainTransactions(new OnGetRemainTransactionsListener() {
            public void onGetRemainTransactions(IAPResult r, List<Purchase> l) { got.add(r); got.add(l); }
        });
        idle();
        System.out.println("REMAIN " + got);
        assertEquals(1, ((List<?>) got.get(1)).size());
        got.clear();
        IAP.consumeItems(new ConsumeData(true, "{\"resCode\":0,\"transactions\":[{\"transactionId\":\"123456789\"}]}"), new OnConsumeItemsListener() {
            public void onConsumeItems(IAPResult r) { got.add(r); }
        });
        idle();
        System.out.println("CONSUME " + got);
        got.clear();
        IAP.getRemainTransactions(new OnGetRemainTransactionsListener() {
            public void onGetRemainTransactions(IAPResult r, List<Purchase> l) { got.add(r); got.add(l); }
        });
        idle();
        System.out.println("REMAIN2 " + got);
        got.clear();
        IAP.skuList(new SkuData("googleplay"), new OnSkuListener() {
            public void onSkuList(IAPResult r, List<IAPSku> l) { got.add(r); got.add(l.size()); }
        });
        idle();
        System.out.println("SKU " + got);
        got.clear();
        IAP.antiFraud(new TransactionData("googleplay"), new OnFraudListener() {
            public void onFraud(IAPResult r) { got.add(r); }
        });
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        System.out.println("FRAUD " + got);
        IAP.getInstance().onDeepLink(android.net.Uri.parse("zalvovans://iap/purchase?productCode=momak_dia_60&type=1&purchaseResult=zalvovans%3A%2F%2Fpromotion%2Fresult"));
        idle();
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
    }

    @Test public void unpaidFails() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.getInstance().setActivity(a);
        assertTrue(IAP.createIAP("googleplay"));
        idle();
        final List<Object> got = new ArrayList<>();
        IAP.purchase(new PurchaseData(resp(a, "1")), new OnPurchaseListener() {
            public void onPurchase(IAPResult r, Purchase p) { got.add(r); got.add(p); }
        });
        idle();
        System.out.println("UNPAID " + got);
        assertFalse(((IAPResult) got.get(0)).isSuccess());
    }
}
