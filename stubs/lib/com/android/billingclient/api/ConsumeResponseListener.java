// Stand-in for Google Play Billing's ConsumeResponseListener (the real library is not served here); see README.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
