// Stand-in for Google Play Billing's purchase record (the real library is not served here); see README.
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;

    /**
     * Takes three plain values, whereas Play Billing parses signed purchase JSON.
     */
    Purchase(String orderId, String purchaseToken, long purchaseTime) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
