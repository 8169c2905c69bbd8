// Stand-in for Google Play Billing 1.x (a billing service): told when a purchase flow ends or purchases change.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
