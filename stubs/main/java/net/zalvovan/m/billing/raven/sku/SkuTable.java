/*
 * Stand-in for the maker's SKU server's item table: the items on sale per store. One line per item:
 * store, itemId, productId (the store's product), kindType (C consumable, P subscription), amount,
 * currency, currency symbol, display name, display note, source.
 */
package net.zalvovan.m.billing.raven.sku;

final class SkuTable {
    static final String[] ROWS = {
        "googleplay|momak_dia_60|com.ralnomex.modoomarble.dia60|C|1200|KRW|₩|Diamond 60|Starter pack|server",
        "googleplay|momak_dia_330|com.ralnomex.modoomarble.dia330|C|5900|KRW|₩|Diamond 330|+10% bonus|server",
        "googleplay|momak_dia_1200|com.ralnomex.modoomarble.dia1200|C|19000|KRW|₩|Diamond 1200|+20% bonus|server",
        "googleplay|momak_pass_month|com.ralnomex.modoomarble.pass|P|9900|KRW|₩|Monthly pass|Daily rewards for 30 days|server",
        "onestore|momak_dia_60|0910012345|C|1200|KRW|₩|Diamond 60|Starter pack|server",
    };

    static final int STORE = 0, ITEM_ID = 1, PRODUCT_ID = 2, KIND_TYPE = 3, AMOUNT = 4, CURRENCY = 5,
            SYMBOL = 6, NAME = 7, NOTE = 8, SOURCE = 9;

    private SkuTable() {
    }
}
