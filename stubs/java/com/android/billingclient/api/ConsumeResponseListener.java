// Stand-in for Google Play Billing 1.x (a billing service): told when a consume finishes.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
