/*
 * Shows the premium subscription price and a purchase button that switches between an available
 * look and an owned look. newInstance puts the product's price string in the arguments bundle,
 * onCreate reads it back, and onViewCreated formats it into the price text and captures the
 * button. Other code reaches the button through getPurchaseBtn and calls alreadyPurchased or
 * canceledSubscription. Both need onViewCreated to have run first, because purchaseBtn is null
 * before that.
 */
package com.bratenix.billing;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratenix.BillingItem;
import com.bratenix.R;
import com.bratenix.Utils;

public class PremiumFragment extends Fragment {

    private String price;
    private Button purchaseBtn;

    public static PremiumFragment newInstance(BillingItem bi) {
        Bundle bundle = new Bundle();
        // Kept in the arguments so the price survives when the system recreates the fragment.
        bundle.putString("price", bi.getSkuDetails().getPrice());
        PremiumFragment fragment = new PremiumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, price stays null and is passed to the formatter as null.
        if (getArguments() != null) {
            price = getArguments().getString("price");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_billing_premium, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.price)).setText(Utils.getText(getContext(), R.string.premium_price, price));
        purchaseBtn = view.findViewById(R.id.purchaseBtn);
    }

    public Button getPurchaseBtn() {
        return purchaseBtn;
    }

    /**
     * Called from PremiumController when the subscription is missing; it restores the normal look
     * and makes the button clickable again.
     */
    void canceledSubscription() {
        purchaseBtn.setAlpha(1f);
        purchaseBtn.setBackgroundResource(R.drawable.subscribe_btn_bg);
        purchaseBtn.setTextColor(Color.parseColor("#ffffff"));
        purchaseBtn.setText(R.string.premium_purchase_btn_txt);
        purchaseBtn.setClickable(true);
    }

    /**
     * Greys out and disables the button so an owned subscription can't be bought again.
     */
    public void alreadyPurchased() {
        purchaseBtn.setAlpha(0.7f);
        purchaseBtn.setBackgroundColor(Color.parseColor("#E0E0E0"));
        purchaseBtn.setTextColor(Color.parseColor("#A0A0A0"));
        purchaseBtn.setText(R.string.premium_purchased_btn_txt);
        purchaseBtn.setClickable(false);
    }
}
