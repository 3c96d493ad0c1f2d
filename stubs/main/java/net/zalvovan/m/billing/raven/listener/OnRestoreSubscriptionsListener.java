/* Stand-in for the maker's billing SDK: the handler of restored subscriptions. */
package net.zalvovan.m.billing.raven.listener;

import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnRestoreSubscriptionsListener {
    void onRestoreSubscriptions(IAPResult result, List<Map<String, Object>> list);
}
