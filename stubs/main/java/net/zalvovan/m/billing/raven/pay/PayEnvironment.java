/* Stand-in for the maker's billing SDK: the app context a pay-server flow runs with. */
package net.zalvovan.m.billing.raven.pay;

import android.content.Context;

public class PayEnvironment {
    final Context context;

    private PayEnvironment(Context context) {
        this.context = context.getApplicationContext();
    }

    public static class Builder {
        public PayEnvironment build(Context context) {
            return new PayEnvironment(context);
        }
    }
}
