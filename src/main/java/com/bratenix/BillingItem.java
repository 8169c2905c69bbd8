/*
 * Serializable pair of a SKU id and its SkuDetails; BillingActivity fills one per product from SKU
 * queries, and the pager adapter picks a page type by the id.
 */
package com.bratenix;

import com.android.billingclient.api.SkuDetails;

import java.io.Serializable;

public class BillingItem implements Serializable {
    private String id;
    private SkuDetails skuDetails;

    public BillingItem() {
    }

    public BillingItem(String id, SkuDetails skuDetails) {
        this.id = id;
        this.skuDetails = skuDetails;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
