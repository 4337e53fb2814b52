// Stand-in for Google Play Billing's product details (the real library is not served here); see README.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    /**
     * Keeps only the sku, without Play Billing's price or title.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }
}
