// Stand-in for Google Play Billing 1.x (a billing service, not rebuilt). It connects, lists the
// products of the local JSON file that the system property bratenix.billing.data names, owns
// nothing, and a purchase flow ends without a purchase, as when the user backs out of it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** The products of the data file, or null when it can't be read. */
    private static List<SkuDetails> products() {
        String file = System.getProperty("bratenix.billing.data");
        if (file == null) return null;
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            List<SkuDetails> products = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                products.add(new SkuDetails(array.getJSONObject(i).toString()));
            }
            return products;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        int code = products() == null ? BillingResponse.BILLING_UNAVAILABLE : BillingResponse.OK;
        handler.post(() -> stateListener.onBillingSetupFinished(code));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> products = products();
        List<SkuDetails> found = new ArrayList<>();
        if (products != null) {
            for (SkuDetails details : products) {
                if (details.getType().equals(params.type) && params.skus.contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        int code = products == null ? BillingResponse.BILLING_UNAVAILABLE : BillingResponse.OK;
        handler.post(() -> responseListener.onSkuDetailsResponse(code, found));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Always reports USER_CANCELED without showing any purchase screen, whereas the Play
        // Billing client opens the Google Play purchase dialog for the product.
        handler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Always an empty list, unlike the Play Billing client, which returns the purchases the
        // user owns.
        return new Purchase.PurchasesResult(BillingResponse.OK, Collections.emptyList());
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        // Always ITEM_NOT_OWNED, since this stub owns nothing; the Play Billing client consumes a
        // purchase the user owns.
        handler.post(() -> consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken));
    }
}
