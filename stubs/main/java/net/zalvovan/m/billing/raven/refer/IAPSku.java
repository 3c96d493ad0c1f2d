/* Stand-in for the maker's billing SDK: one item on sale, as the SKU server lists it. */
package net.zalvovan.m.billing.raven.refer;

public class IAPSku {
    private final String itemId;
    private final String productId;
    private final long amount;
    private final String currencyCd;
    private final String currencySymbol;
    private final String dispName;
    private final String dispNote;
    private final String source;
    private final String dispAmount;

    public IAPSku(String itemId, String productId, long amount, String currencyCd, String currencySymbol,
                  String dispName, String dispNote, String source, String dispAmount) {
        this.itemId = itemId;
        this.productId = productId;
        this.amount = amount;
        this.currencyCd = currencyCd;
        this.currencySymbol = currencySymbol;
        this.dispName = dispName;
        this.dispNote = dispNote;
        this.source = source;
        this.dispAmount = dispAmount;
    }

    public String getItemId() {
        return itemId;
    }

    public String getProductId() {
        return productId;
    }

    public long getAmount() {
        return amount;
    }

    public String getCurrencyCd() {
        return currencyCd;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getDispName() {
        return dispName;
    }

    public String getDispNote() {
        return dispNote;
    }

    public String getSource() {
        return source;
    }

    public String getDispAmount() {
        return dispAmount;
    }
}
