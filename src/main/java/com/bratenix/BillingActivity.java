/*
 * Offers a monthly subscription and a one-time no-ads item as two pages of a ViewPager. onCreate
 * prepares two empty BillingItem slots, the PremiumController with its dialogs, and a
 * BillingManager fed with the controller's update listener. onBillingManagerSetupFinished then
 * runs a "subs" query that fills slot 0 and an "inapp" query that fills slot 1. Only the second
 * successful response builds the adapter, which hides the loading view, marks items found in the
 * stored purchases and wires the buttons. A failed or empty query finishes the activity.
 */
package com.bratenix;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bratenix.billing.BillingManager;
import com.bratenix.billing.NoAdsFragment;
import com.bratenix.billing.PremiumController;
import com.bratenix.billing.PremiumFragment;
import com.bratenix.pagetransformers.ScalePageTransformer;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity {

    private BillingManager mBillingManager;
    /**
     * Always two slots: index 0 for the subscription query result, index 1 for the in-app query
     * result.
     */
    private ArrayList<BillingItem> billingItems;
    private RelativeLayout billingLoadingLayout;
    private ViewPager billingPager;
    /**
     * Owned purchases set through setOwnedPurchases; read when the adapter is built and by the
     * consume button.
     */
    private List<Purchase> purchases;
    private TinyDB tinyDB;
    private PremiumDialog premiumDialog;
    private PremiumController premiumController;
    private PremiumPurchasedDialog premiumPurchasedDialog;
    private NoAdsPurchasedDialog noAdsPurchasedDialog;
    /**
     * Set by whichever SKU query succeeds first, so the other, later success knows both slots are
     * filled.
     */
    private boolean firstResponseFinished = false;
    /**
     * Page index from the "startingPosition" intent extra, default 0, selected once the adapter is
     * set.
     */
    private int startingPosition;
    private PremiumFragment premiumFragment;
    private NoAdsFragment noAdsFragment;

    /**
     * Both queries send the same two ids; each writes every returned SKU into its own fixed slot,
     * so if several come back the last one wins.
     */
    public void onBillingManagerSetupFinished() {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("monthly_premium");
        skuList.add("no_ads");
        mBillingManager.querySkuDetailsAsync("subs", skuList,
                (responseCode, skuDetailsList) -> {
                    // Process the result.
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        DebugLog.i("bilgi","Unsuccessful query for sku. Error code: "+ responseCode);
                        finish();
                    } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            // Process the SKU
                            DebugLog.i("bilgi", "Found sku: " + skuDetails);
                            billingItems.get(0).setId(skuDetails.getSku());
                            billingItems.get(0).setSkuDetails(skuDetails);
                        }
                        // The two callbacks can arrive in either order; this flag lets only the
                        // second success build the adapter.
                        if (firstResponseFinished) {
                            // The null-adapter check keeps the pager from being given a second
                            // adapter.
                            if (billingPager != null && billingPager.getAdapter() == null) {
                                initializeAndSetAdapter();
                            }
                        } else {
                            firstResponseFinished = true;
                        }
                    } else {
                        DebugLog.i("bilgi", "No sku found.");
                        finish();
                    }
                });
        // In-app results land in slot 1, which the adapter turns into the no-ads page.
        mBillingManager.querySkuDetailsAsync("inapp", skuList,
                (responseCode, skuDetailsList) -> {
                    // Process the result.
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        DebugLog.i("bilgi","Unsuccessful query for sku. Error code: "+ responseCode);
                        finish();
                    } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            // Process the SKU
                            DebugLog.i("bilgi", "Found sku: " + skuDetails);
                            billingItems.get(1).setId(skuDetails.getSku());
                            billingItems.get(1).setSkuDetails(skuDetails);
                        }
                        if (firstResponseFinished) {
                            if (billingPager != null && billingPager.getAdapter() == null) {
                                initializeAndSetAdapter();
                            }
                        } else {
                            firstResponseFinished = true;
                        }
                    } else {
                        DebugLog.i("bilgi", "No sku found.");
                        finish();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBillingManager != null) {
            mBillingManager.setActive(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBillingManager != null) {
            mBillingManager.setActive(true);
        }
        // Owned purchases are refreshed on every resume, but only while the client's last response
        // code is OK.
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            mBillingManager.queryPurchases();
        }
    }

    public void setOwnedPurchases(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    public void onConsumeFinished(String token) {
        Toast.makeText(this, "Consume finished", Toast.LENGTH_SHORT).show();
        // A finished consume writes false under the "reklamsizMiyiz" key.
        tinyDB.putBoolean("reklamsizMiyiz", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);


        billingItems=new ArrayList<>();
        billingItems.add(new BillingItem());
        billingItems.add(new BillingItem());
        startingPosition=getIntent().getIntExtra("startingPosition",0);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        Toolbar toolbar = findViewById(R.id.toolbar);
        billingLoadingLayout=findViewById(R.id.billingLoadingLayout);
        tinyDB=new TinyDB(this);
        premiumDialog=new PremiumDialog(BillingActivity.this);
        // On a new purchase, each callback shows its purchased dialog, removes premiumDialog's
        // dismiss listener so dismissing does not trigger it, and marks the matching page as owned
        // if that fragment exists.
        premiumController=new PremiumController(this, premiumDialog, new PremiumController.PremiumListener() {
            @Override
            public void premiumNewPurchased() {
                premiumPurchasedDialog=new PremiumPurchasedDialog(BillingActivity.this);
                premiumPurchasedDialog.show();
                premiumDialog.getDialog().setOnDismissListener(null);
                premiumDialog.dismiss();
                if (premiumFragment!=null)
                premiumFragment.alreadyPurchased();
            }

            @Override
            public void noadsNewPurchased() {
                noAdsPurchasedDialog=new NoAdsPurchasedDialog(BillingActivity.this);
                noAdsPurchasedDialog.show();
                premiumDialog.getDialog().setOnDismissListener(null);
                premiumDialog.dismiss();
                if (noAdsFragment!=null)
                noAdsFragment.alreadyPurchased();
            }
        });
        // Created after the controller because it needs the controller's update listener.
        mBillingManager = new BillingManager(this,premiumController.getUpdateListener());

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setTitle(R.string.billing_activity_title);

        billingPager=findViewById(R.id.billingPager);
        // A limit of 2 keeps both pages alive at once, so neither page's fragment is torn down
        // while swiping.
        billingPager.setOffscreenPageLimit(2);
        billingPager.setPageMargin(5);
        ScalePageTransformer scalePageTransformer=new ScalePageTransformer();
        billingPager.setPageTransformer(true,scalePageTransformer);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * instantiateItem returns the fragments the adapter creates or already holds for positions 0
     * and 1; the casts rely on slot 0 being monthly_premium and slot 1 no_ads.
     */
    private void initializeAndSetAdapter() {
        billingLoadingLayout.setVisibility(View.GONE);
        BillingPagerAdapter billingPagerAdapter=new BillingPagerAdapter(getSupportFragmentManager(),billingItems);
        billingPager.setAdapter(billingPagerAdapter);
        billingPager.setCurrentItem(startingPosition);
        premiumFragment =(PremiumFragment) billingPagerAdapter.instantiateItem(billingPager,0);
        noAdsFragment=(NoAdsFragment) billingPagerAdapter.instantiateItem(billingPager,1);
        // Each owned purchase marks its page: monthly_premium the first, no_ads the second.
        for(Purchase purchase:purchases){
            if(purchase.getSku().equals("monthly_premium")){
                premiumFragment.alreadyPurchased();
            }else if(purchase.getSku().equals("no_ads")){
                noAdsFragment.alreadyPurchased();
            }
        }
        // A button is wired only when its fragment returns one.
        if(premiumFragment.getPurchaseBtn()!=null) {
            premiumFragment.getPurchaseBtn().setOnClickListener(view -> mBillingManager.initiatePurchaseFlow("monthly_premium", BillingClient.SkuType.SUBS));
        }
        if(noAdsFragment.getTestConsume()!=null){
            // Sends the token of every owned no_ads purchase to consumeAsync.
            noAdsFragment.getTestConsume().setOnClickListener(view -> {
                if(purchases!=null){
                    for (Purchase purchase:purchases){
                        if(purchase.getSku().equals("no_ads")) {
                            mBillingManager.consumeAsync(purchase.getPurchaseToken());
                        }
                    }
                }
            });
        }
        if(noAdsFragment.getPurchaseBtn()!=null)
            noAdsFragment.getPurchaseBtn().setOnClickListener(view -> mBillingManager.initiatePurchaseFlow("no_ads", BillingClient.SkuType.INAPP));
    }

    public PremiumFragment getPremiumFragment() {
        return premiumFragment;
    }

    public NoAdsFragment getNoAdsFragment() {
        return noAdsFragment;
    }
}
