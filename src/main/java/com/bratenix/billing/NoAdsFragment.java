/*
 * Carries the formatted price from a BillingItem's SkuDetails into the fragment arguments in
 * newInstance, reads it back in onCreate and shows it once the view exists. The purchase button
 * and consume view are only exposed through getters, so the owning screen attaches their click
 * handling. Both getters return null before onViewCreated, and alreadyPurchased needs purchaseBtn
 * to be set.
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

/**
 * The no-ads page of the billing screen: its price and purchase button, and the consume button
 * that gives the purchase back (kept hidden).
 */
public class NoAdsFragment extends Fragment {

    private String price;
    private Button purchaseBtn;
    private View testConsume;

    public static NoAdsFragment newInstance(BillingItem bi) {
        Bundle bundle = new Bundle();
        // Passing the price in arguments rather than a field lets it survive the system recreating
        // the fragment.
        bundle.putString("price", bi.getSkuDetails().getPrice());
        NoAdsFragment fragment = new NoAdsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, price stays null and is passed that way to the price text.
        if (getArguments() != null) {
            price = getArguments().getString("price");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_billing_no_ads, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.price)).setText(Utils.getText(getContext(), R.string.no_ads_price, price));
        purchaseBtn = view.findViewById(R.id.purchaseBtn);
        testConsume = view.findViewById(R.id.testConsume);
    }

    public Button getPurchaseBtn() {
        return purchaseBtn;
    }

    public View getTestConsume() {
        return testConsume;
    }

    /**
     * Greys the button out and makes it unclickable; nothing here turns it back, so the look lasts
     * for this view's life.
     */
    public void alreadyPurchased() {
        purchaseBtn.setAlpha(0.7f);
        purchaseBtn.setBackgroundColor(Color.parseColor("#E0E0E0"));
        purchaseBtn.setTextColor(Color.parseColor("#A0A0A0"));
        purchaseBtn.setText(R.string.no_ads_purchased_btn_txt);
        purchaseBtn.setClickable(false);
    }
}
