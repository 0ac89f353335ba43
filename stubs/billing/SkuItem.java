// Stand-in for Play Billing's SKU entry of a details query.
package billing;

public class SkuItem {
    public final String sku;

    public SkuItem(String sku, Object unused) {
        this.sku = sku;
    }
}
