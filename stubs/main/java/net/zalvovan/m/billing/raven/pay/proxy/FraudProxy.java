/*
 * Stand-in for the maker's anti-fraud view: a dialog with the abnormal-transaction notice. Closing
 * it (button or back) reports RESPONSE_OK to the listener, once.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class FraudProxy {
    static final String TITLE = "Purchase notice";
    static final String NOTICE = "Refunding or cancelling a purchase after its items were used is an abnormal "
            + "transaction and may restrict this account.";

    private FraudProxy() {
    }

    public static FraudProxy newInstance() {
        return new FraudProxy();
    }

    public void launchFraudView(Activity activity, TransactionData transactionData, final OnFraudListener listener) {
        final boolean[] reported = {false};
        new AlertDialog.Builder(activity)
                .setTitle(TITLE)
                .setMessage(NOTICE)
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (reported[0]) return;
                        reported[0] = true;
                        listener.onFraud(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK));
                    }
                })
                .show();
    }
}
