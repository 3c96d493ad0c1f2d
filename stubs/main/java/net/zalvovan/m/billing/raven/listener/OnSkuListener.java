/* Stand-in for the maker's billing SDK: the handler of a SKU list. */
package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

public interface OnSkuListener {
    void onSkuList(IAPResult result, List<IAPSku> skuList);
}
