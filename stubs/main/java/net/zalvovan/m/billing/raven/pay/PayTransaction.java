/*
 * Stand-in for the maker's pay server flows on this machine. No pay server is here: the remain
 * flow finds no earlier unprocessed payment, and the pay flow takes no payment (MARKET_ERROR).
 * Answers come on the main thread.
 */
package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class PayTransaction {
    private final PayEnvironment environment;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PayTransaction(PayEnvironment environment) {
        this.environment = environment;
    }

    public static PayTransaction newInstance(PayEnvironment environment) {
        return new PayTransaction(environment);
    }

    public void startRemainFlow(Activity activity, TransactionData transactionData, char flowType, boolean showProgress,
                                final OnPayCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPay(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), IAPResult.IAPResponse.RESPONSE_OK.getResponse(), "");
            }
        });
    }

    public void startPayFlow(Activity activity, TransactionData transactionData, final OnPayCallback callback) {
        final String message = "No payment is taken on this device (" + environment.context.getPackageName() + ")";
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPay(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), message),
                        IAPResult.IAPResponse.MARKET_ERROR.getResponse(), message);
            }
        });
    }
}
