/* Stand-in for the maker's billing SDK: the handler of a SKU list with the game's own fields, as JSON text. */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnSkuCustomListener {
    void onSkuListCustom(IAPResult result, String skuListJson);
}
