// Stand-in for Google Play Billing's SkuDetailsResponseListener (the real library is not served here); see README.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
