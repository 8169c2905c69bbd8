/*
 * Turns each BillingItem into a page: getItem builds a PremiumFragment for id "monthly_premium", a
 * NoAdsFragment for "no_ads" and null for any other id. The page count is the list size, so every
 * item's id should be set before the pager asks for pages.
 */
package com.bratenix;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bratenix.billing.NoAdsFragment;
import com.bratenix.billing.PremiumFragment;

import java.util.ArrayList;

class BillingPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The same list BillingActivity filled; the adapter keeps the reference it was given.
     */
    private ArrayList<BillingItem> billingItems;

    BillingPagerAdapter(FragmentManager supportFragmentManager, ArrayList<BillingItem> billingItems) {
        super(supportFragmentManager);
        this.billingItems=billingItems;
    }

    @Override
    public Fragment getItem(int position) {
        if(billingItems.get(position).getId().equals("monthly_premium")){
            return PremiumFragment.newInstance(billingItems.get(position));
        }else if(billingItems.get(position).getId().equals("no_ads")){
            return NoAdsFragment.newInstance(billingItems.get(position));
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return billingItems.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }
}
