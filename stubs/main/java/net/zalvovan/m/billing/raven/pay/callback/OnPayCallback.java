/* Stand-in for the maker's billing SDK: the handler of a pay-server flow's outcome. */
package net.zalvovan.m.billing.raven.pay.callback;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnPayCallback {
    void onPay(IAPResult result, int responseCode, String message);
}
