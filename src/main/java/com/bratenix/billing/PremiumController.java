/*
 * Tracks which in-app products the user owns and passes billing events from the billing manager on
 * to the host activity. The inner UpdateListener is the callback object handed out by
 * getUpdateListener. Its onPurchasesUpdated rebuilds the premium and no-ads flags from each
 * purchase list. It keeps matching booleans in TinyDB, so a product not yet stored triggers the
 * PremiumListener, while one already stored only dismisses the dialog. Setup and consume callbacks
 * go to whichever of the listed activity types hosts the controller, and isPremiumPurchased reads
 * the flag the listener last wrote.
 */
package com.bratenix.billing;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.bratenix.BillingActivity;
import com.bratenix.DebugLog;
import com.bratenix.MainActivity;
import com.bratenix.PremiumDialog;
import com.bratenix.ProfileActivity;
import com.bratenix.StoriesActivity;
import com.bratenix.StoryActivity;
import com.bratenix.TinyDB;

import java.util.List;

public class PremiumController {

    /**
     * Host activity; its runtime type decides which activity receives setup, consume and ownership
     * callbacks.
     */
    private Activity mActivity;
    /**
     * The private constructor of UpdateListener means this field holds the only instance.
     */
    private UpdateListener mUpdateListener = new UpdateListener();

    private PremiumDialog premiumDialog;

    /**
     * These reflect only the latest purchase list and stay false until onPurchasesUpdated first
     * runs.
     */
    private boolean mIsPremium, mIsNoAds;

    private PremiumListener premiumListener;
    /**
     * Holds the flags "premiumMuyuz" and "reklamsizMiyiz" across launches, so a purchase is
     * reported as new only once.
     */
    private TinyDB tinyDB;

    public PremiumController(Activity activity, PremiumDialog dialog, PremiumListener pl) {
        this.mActivity = activity;
        this.tinyDB = new TinyDB(activity);
        this.premiumDialog = dialog;
        this.premiumListener = pl;
    }

    /**
     * Handed to the billing manager so that its callbacks update this controller.
     */
    public UpdateListener getUpdateListener() {
        return mUpdateListener;
    }

    /**
     * Returns false until the first purchases update has arrived.
     */
    public boolean isPremiumPurchased() {
        return mIsPremium;
    }

    public class UpdateListener implements BillingManager.BillingUpdatesListener {

        private UpdateListener() {
        }

        @Override
        public void onBillingClientSetupFinished() {
            // A host of any other type gets no forwarded call, only the log line.
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).onBillingManagerSetupFinished();
            } else if (mActivity instanceof ProfileActivity) {
                ((ProfileActivity) mActivity).onBillingManagerSetupFinished();
            } else if (mActivity instanceof StoriesActivity) {
                ((StoriesActivity) mActivity).onBillingManagerSetupFinished();
            } else if (mActivity instanceof BillingActivity) {
                ((BillingActivity) mActivity).onBillingManagerSetupFinished();
            } else if (mActivity instanceof StoryActivity) {
                ((StoryActivity) mActivity).onBillingManagerSetupFinished();
            }
            DebugLog.i("bilgi", "onBillingClientSetupFinished");
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            DebugLog.i("bilgi", "onConsumeFinished. Purchase token: " + token + ", result: " +
                    result);
            // BillingActivity is told about every consume, whether the result was OK or not.
            if (mActivity instanceof BillingActivity) {
                ((BillingActivity) mActivity).onConsumeFinished(token);
            }
            // 0 is the billing library's OK response code
            if (result == 0) {
                DebugLog.i("bilgi", "Consumption successful. Provisioning.");
            } else {
                DebugLog.i("bilgi", "Consumption unsuccessful.");
            }

            DebugLog.i("bilgi", "End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Reset first so that a product missing from this list ends up false and is treated as
            // no longer owned.
            mIsPremium = false;
            mIsNoAds = false;

            if (mActivity instanceof BillingActivity) {
                ((BillingActivity) mActivity).setOwnedPurchases(purchases);
            }

            // Calling size() here means purchases must not be null.
            DebugLog.i("bilgi", "purchases count = " + purchases.size());

            for (Purchase purchase : purchases) {
                // SKUs other than the two below are ignored. Example: the list [no_ads] with
                // reklamsizMiyiz stored false calls noadsNewPurchased and stores true; the next
                // update with the same list finds true and only dismisses the dialog.
                switch (purchase.getSku()) {
                    case "no_ads":
                        mIsNoAds = true;
                        if (!tinyDB.getBoolean("reklamsizMiyiz", false)) {
                            DebugLog.i("bilgi", "new remove ads!");
                            premiumListener.noadsNewPurchased();
                        } else {
                            DebugLog.i("bilgi", "already removed ads");
                            premiumDialog.dismiss();
                        }
                        // Written after the check, so the check compares against the value stored
                        // before this update.
                        tinyDB.putBoolean("reklamsizMiyiz", true);
                        break;
                    case "monthly_premium":
                        mIsPremium = true;
                        if (!tinyDB.getBoolean("premiumMuyuz", false)) {
                            DebugLog.i("bilgi", "new premium user!");
                            premiumListener.premiumNewPurchased();
                        } else {
                            DebugLog.i("bilgi", "already premium!");
                            premiumDialog.dismiss();
                        }
                        tinyDB.putBoolean("premiumMuyuz", true);
                        break;
                    default:
                        break;
                }
            }

            // When no subscription is in the list, the stored flag is cleared, so a later purchase
            // counts as new again. The premium fragment's button is reset only if the fragment
            // already exists.
            if (!mIsPremium) {
                tinyDB.putBoolean("premiumMuyuz", false);
                if (mActivity instanceof BillingActivity && ((BillingActivity) mActivity).getPremiumFragment() != null) {
                    ((BillingActivity) mActivity).getPremiumFragment().canceledSubscription();
                }
            }
            // No-ads gets the same clearing, but with no UI change.
            if (!mIsNoAds)
                tinyDB.putBoolean("reklamsizMiyiz", false);
        }
    }

    /**
     * Implemented by the host to react when a product is seen for the first time.
     */
    public interface PremiumListener {
        void noadsNewPurchased();

        void premiumNewPurchased();
    }
}
