// Stand-in for Google Play Billing's BillingClientStateListener (the real library is not served here); see README.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
    void onBillingServiceDisconnected();
}
