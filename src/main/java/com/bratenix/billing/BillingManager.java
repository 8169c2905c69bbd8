/*
 * Wraps one BillingClient, which is built in the constructor and starts connecting at once. An OK
 * setup tells the listener and then gathers the owned purchases. Both queryPurchases and the
 * client's own purchase callback end in onPurchasesUpdated, the one place that checks the response
 * code and the active flag before a list is passed on. The last setup response code is kept for
 * callers, and a disconnect resets it to -1.
 */
package com.bratenix.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bratenix.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the billing client for one activity and hands its answers to a
 * BillingUpdatesListener: setup, owned purchases (after setup, on queryPurchases and after a
 * purchase flow) and consumes. While inactive, purchase updates are not handed on; the owner
 * queries them again when it becomes active.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private final Activity activity;
    private final BillingUpdatesListener updatesListener;
    private final BillingClient billingClient;
    /**
     * -1 means setup has not answered yet or the service has disconnected; otherwise it holds the
     * last setup response code, OK or an error.
     */
    private int billingClientResponseCode = -1;
    /**
     * Starts true; while false, successful purchase lists are dropped rather than handed on, and
     * nothing keeps them for later.
     */
    private boolean active = true;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        this.activity = activity;
        this.updatesListener = updatesListener;
        // Registering this object as the listener routes purchase-flow results to
        // onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                billingClientResponseCode = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    updatesListener.onBillingClientSetupFinished();
                    // Runs only after an OK setup, so the first purchase list reaches the listener
                    // right after it hears that setup is done.
                    queryPurchases();
                } else {
                    DebugLog.i("bilgi", "billing setup failed: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                billingClientResponseCode = -1;
            }
        });
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void initiatePurchaseFlow(String skuId, String billingType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
        billingClient.launchBillingFlow(activity, params);
    }

    public void consumeAsync(String purchaseToken) {
        // The lambda swaps the client's (code, token) order into the listener's (token, code)
        // order.
        billingClient.consumeAsync(purchaseToken, (responseCode, token) -> updatesListener.onConsumeFinished(token, responseCode));
    }

    /** Hands on the owned subscriptions and in-app products together. */
    public void queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        // Subscriptions are asked first, then in-app products; any non-OK answer returns at once,
        // so if SUBS gives 1 purchase and INAPP fails, that 1 purchase is never handed on.
        for (String type : new String[]{BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP}) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(type);
            if (result.getResponseCode() != BillingClient.BillingResponse.OK) {
                return;
            }
            purchases.addAll(result.getPurchasesList());
        }
        // Going through onPurchasesUpdated applies the same active check that purchase-flow
        // results get.
        onPurchasesUpdated(BillingClient.BillingResponse.OK, purchases);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK code with a null list, or any other code, is only logged and the listener hears
        // nothing.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            if (active) {
                updatesListener.onPurchasesUpdated(purchases);
            }
        } else {
            DebugLog.i("bilgi", "purchase flow ended: " + responseCode);
        }
    }
}
