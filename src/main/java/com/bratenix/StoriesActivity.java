/*
 * Shows a horizontally paged set of story reels, one UserStoryFragment per reel, and turns raw
 * touches on the pager into story commands. A hold pauses the story and triggers a long press, a
 * short tap moves forward or back or starts a download, and drags change reels. The page-change
 * listener and the touch listener share the dragging, settling, longClicked and position fields.
 * Fragments are told they were selected or unselected only once the pager is idle again. Leaving
 * after the last reel, or via back, shows the story interstitial when one is ready and otherwise
 * finishes; premium status decides whether a download runs or the premium dialog opens.
 */
package com.bratenix;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.mopub.mobileads.MoPubInterstitial;
import com.bratenix.api.requests.payload.InstagramFeedItem;
import com.bratenix.billing.BillingManager;
import com.bratenix.billing.PremiumController;
import com.bratenix.pagetransformers.RotationPageTransformer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StoriesActivity extends AppCompatActivity {

    private TinyDB tinyDB;
    private ParentViewPager storiesBunchViewPager;
    private StoriesBunchAdapter adapter;

    /**
     * True while the pager animates to rest after a swipe; touches are ignored and paging stays
     * disabled until the idle state clears it.
     */
    private boolean settling;
    private boolean dragging;
    /**
     * Set by the delayed long-press runnable, so the ACTION_UP that ends that hold is not also
     * handled as a tap.
     */
    private boolean longClicked;
    /**
     * Page that last received onSelected; it starts at startPosition so the first idle event never
     * unselects a different reel.
     */
    private int mPrevPosition = 0;
    private int mSelectedPosition = 0;
    /**
     * Set in onPageSelected and consumed on the next idle state, telling a real reel change apart
     * from a drag that snapped back.
     */
    private boolean isPageChanged = false;



    private Handler handler;
    /**
     * Posted with a 400 ms delay on ACTION_DOWN and removed on ACTION_UP, so only holds longer
     * than that fire it.
     */
    private Runnable sendLongClick;

    private int startPosition;

    private PremiumDialog premiumDialog;
    private PremiumPurchasedDialog purchasedDialog;

    private MoPubInterstitialListener storyAdListener;
    private BillingManager mBillingManager;

    /**
     * Needs premiumDialog and mBillingManager, both created in onCreate. It asks for subscription
     * details of "monthly_premium"; when that SKU comes back, the dialog gets its details and its
     * purchase button starts the subscription flow. An error code or an empty or null list is only
     * logged, leaving the button unwired.
     */
    public void onBillingManagerSetupFinished() {
        List<String> skuList = new ArrayList<>();
        skuList.add("monthly_premium");
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList,
                ((responseCode, skuDetailsList) -> {
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        DebugLog.i("bilgi", "Unsuccessful query for sku. Error code: " + responseCode);
                    } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            DebugLog.i("bilgi", "Found sku: " + skuDetails);
                            if (skuDetails.getSku().equals("monthly_premium")) {
                                premiumDialog.setSkuDetails(skuDetails);
                                premiumDialog.getPurchaseBtn().setOnClickListener(view -> {
                                    mBillingManager.initiatePurchaseFlow("monthly_premium", BillingClient.SkuType.SUBS);
                                });

                            }
                        }
                    } else {
                        DebugLog.i("bilgi", "No sku found.");
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        // The ad path requires the ad to be enabled, the shared interstitial to exist, and it to
        // be ready; storyAdListener then finishes the activity once the ad is shown.
        if (((BratenixApplication) getApplication()).shouldShowAd() && ((BratenixApplication) getApplication()).getMoPubStory() != null && ((BratenixApplication) getApplication()).getMoPubStory().isReady()) {
            ((BratenixApplication) getApplication()).getMoPubStory().setInterstitialAdListener(storyAdListener);
            ((BratenixApplication) getApplication()).showStoryAd();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Preloads the story interstitial so it may be ready by the time the user leaves.
        if (((BratenixApplication) getApplication()).shouldShowAd()) {
            ((BratenixApplication) getApplication()).loadStoryAd();
        }

        // Without the reel package there is nothing to page through, so the activity finishes
        // before any view is set up.
        StoryReelPackage resultPackage = (StoryReelPackage) getIntent().getSerializableExtra("storyFeedResults");

        startPosition = getIntent().getIntExtra("startPosition", 0);
        mPrevPosition = startPosition;

        if (resultPackage == null) {
            finish();
            return;
        }

        // Detaches itself from the application-wide interstitial before finishing, so the ad's
        // later events no longer reach this closed activity.
        storyAdListener = new MoPubInterstitialListener() {
            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                ((BratenixApplication) getApplication()).getMoPubStory().setInterstitialAdListener(null);
                finish();
            }
        };

        tinyDB = new TinyDB(StoriesActivity.this);

        premiumDialog = new PremiumDialog(this);

        storiesBunchViewPager = findViewById(R.id.storiesBunchViewPager);
        adapter = new StoriesBunchAdapter(getSupportFragmentManager(), resultPackage);
        storiesBunchViewPager.setAdapter(adapter);

        storiesBunchViewPager.setPageTransformer(true, new RotationPageTransformer(160));

        storiesBunchViewPager.setPageMargin(80);
        // Keeps only the neighbouring reels alive on each side of the current one.
        storiesBunchViewPager.setOffscreenPageLimit(1);
        storiesBunchViewPager.setCurrentItem(startPosition);

        // Swaps the premium dialog for the purchased dialog after a new purchase. The premium
        // dialog's dismiss listener is cleared first, so closing it does not resume the story;
        // resuming happens only when the purchased dialog is dismissed.
        PremiumController premiumController = new PremiumController(StoriesActivity.this, premiumDialog, new PremiumController.PremiumListener() {
            @Override
            public void premiumNewPurchased() {

                purchasedDialog = new PremiumPurchasedDialog(StoriesActivity.this);
                purchasedDialog.show();
                premiumDialog.getDialog().setOnDismissListener(null);
                premiumDialog.dismiss();

                // When the purchased dialog is dismissed, resume the current story

                purchasedDialog.getDialog().setOnDismissListener(dialog -> {

                    // instantiateItem hands back the fragment already attached at that position,
                    // which is how this class reaches the live story.
                    UserStoryFragment currentFragment = ((UserStoryFragment) adapter.instantiateItem(storiesBunchViewPager,
                            storiesBunchViewPager.getCurrentItem()));
                    currentFragment.onTouchedUp();


                });


            }

            @Override
            public void noadsNewPurchased() {

            }
        });

        // Purchase updates from billing are routed to the controller's listener, which drives the
        // callbacks above.
        mBillingManager = new BillingManager(this, premiumController.getUpdateListener());

        // Replace the pager's scroller to slow down page transitions
        try {
            Field mScroller;
            // If the field cannot be found or set, the exceptions are swallowed and the pager
            // keeps its default scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            CustomScroller scroller = new CustomScroller(this, null, 800);
            mScroller.set(storiesBunchViewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        handler = new Handler();

        // A hold during a drag is ignored; otherwise paging is locked so the long press does not
        // turn into a swipe.
        sendLongClick = () -> {

            if (!dragging) {
                longClicked = true;

                storiesBunchViewPager.setPagingEnabled(false);
                ((UserStoryFragment) adapter.instantiateItem(storiesBunchViewPager,
                        storiesBunchViewPager.getCurrentItem())).onLongClick();
            }

        };

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageSelected(int position) {
                // Only records the new page; the fragments are notified later, when the scroll
                // state reaches idle.
                isPageChanged = true;
                mSelectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    dragging = true;
                    settling = false;
                    // A new drag re-enables paging, lifting a lock left by a long press or a
                    // settle.
                    storiesBunchViewPager.setPagingEnabled(true);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    dragging = false;
                    settling = false;
                    storiesBunchViewPager.setPagingEnabled(true);

                    // Example: a swipe from reel 2 to reel 3 gives onPageSelected(3), then idle
                    // unselects 2, selects 3 and sets mPrevPosition to 3. A drag that snaps back
                    // never sets isPageChanged, so the same reel just resumes through onTouchedUp.
                    if (isPageChanged) {
                        if (mPrevPosition != mSelectedPosition) {
                            ((UserStoryFragment) adapter.instantiateItem(storiesBunchViewPager, mPrevPosition)).onUnselected(mPrevPosition);
                        }

                        ((UserStoryFragment) adapter.instantiateItem(storiesBunchViewPager, mSelectedPosition)).onSelected();
                        mPrevPosition = mSelectedPosition;
                        isPageChanged = false;

                    } else {

                        ((UserStoryFragment) adapter.instantiateItem(storiesBunchViewPager,
                                mSelectedPosition)).onTouchedUp();
                    }


                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    settling = true;
                    // Blocks new swipes while the pager settles, so a settle cannot be
                    // interrupted.
                    storiesBunchViewPager.setPagingEnabled(false);
                }
            }


        };

        storiesBunchViewPager.addOnPageChangeListener(onPageChangeListener);

        storiesBunchViewPager.setOnTouchListener(new View.OnTouchListener() {

            private float startX;
            private float startY;
            // Maximum movement, in pixels on each axis, for a touch to still count as a tap.
            private int CLICK_ACTION_THRESHOLD = 200;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // During a settle the touch is passed straight to the pager without pausing or
                // resuming any story.
                if (settling) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    DebugLog.i("viewpager_bilgi", "ACTION_DOWN");
                    // Each press pauses the current story and resets the long-press flag before
                    // the hold timer is posted.
                    longClicked = false;

                    ((UserStoryFragment) adapter.instantiateItem(storiesBunchViewPager,
                            storiesBunchViewPager.getCurrentItem())).onTouchedDown();

                    startX = event.getX();
                    startY = event.getY();

                    handler.postDelayed(sendLongClick, 400);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // A release during a drag or settle leaves resuming to the idle branch of the
                    // page-change listener.
                    if (dragging || settling)
                        return false;

                    DebugLog.i("viewpager_bilgi", "ACTION_UP");
                    UserStoryFragment currentFragment = ((UserStoryFragment) adapter.instantiateItem(storiesBunchViewPager,
                            storiesBunchViewPager.getCurrentItem()));
                    // Resumes the story, cancels a pending long press, ends any active long press
                    // and unlocks paging, in that order, on every release that is not part of a
                    // drag.
                    currentFragment.onTouchedUp();

                    handler.removeCallbacks(sendLongClick);

                    currentFragment.onLongClickFinished();

                    storiesBunchViewPager.setPagingEnabled(true);

                    float endX = event.getX();
                    float endY = event.getY();
                    // Example: a press at (100, 500) and a release at (250, 520) moves 150 and 20
                    // pixels, which is a tap; a release at (350, 500) moves 250 pixels, which is
                    // not.
                    if (isAClick(startX, endX, startY, endY)) {

                        if (longClicked)
                            return false;


                        // The fragment decides from the raw tap position and the screen width: 1
                        // goes to the next reel, -1 to the previous one, and 2 downloads the
                        // returned feed item.
                        StoryClickResult clickResult = currentFragment.onStoryClick(event.getRawX(), event.getRawY(), getResources().getDisplayMetrics().widthPixels);

                        if (clickResult.getDirection() == 1) {

                            // Pauses the story before leaving it; on the last reel, moving forward
                            // means the ad or finish instead of a page change.
                            currentFragment.onTouchedDown();
                            if (storiesBunchViewPager.getCurrentItem() == adapter.getCount() - 1) {
                                if (((BratenixApplication) getApplication()).shouldShowAd() && ((BratenixApplication) getApplication()).getMoPubStory() != null && ((BratenixApplication) getApplication()).getMoPubStory().isReady()) {
                                    ((BratenixApplication) getApplication()).getMoPubStory().setInterstitialAdListener(storyAdListener);
                                    ((BratenixApplication) getApplication()).showStoryAd();
                                } else {

                                    finish();
                                }
                            } else {
                                storiesBunchViewPager.setCurrentItem(storiesBunchViewPager.getCurrentItem() + 1);
                            }
                        } else if (clickResult.getDirection() == -1) {

                            // On the first reel a backward tap does nothing, and the story stays
                            // resumed from the onTouchedUp above.
                            if (storiesBunchViewPager.getCurrentItem() != 0) {
                                currentFragment.onTouchedDown();
                                storiesBunchViewPager.setCurrentItem(storiesBunchViewPager.getCurrentItem() - 1);

                            }


                        } else if (clickResult.getDirection() == 2) {

                            InstagramFeedItem item = clickResult.getFeedItem();

                            // The premium flag defaults to false. A premium user gets the download
                            // with the story paused; every download outcome except completed
                            // resumes it, and started pauses it again.
                            if (tinyDB.getBoolean("premiumMuyuz", false)) {

                                currentFragment.onTouchedDown();

                                // media_type 1 maps to the photo type and 2 to the video type.
                                // Any other value passes -1.
                                int type = -1;

                                if (item.getMedia_type() == 1)
                                    type = FeedAdapter.LIST_ITEM_PHOTO;
                                else if (item.getMedia_type() == 2)
                                    type = FeedAdapter.LIST_ITEM_VIDEO;

                                Utils.downloadFiles(StoriesActivity.this, Utils.getDownloadItemsFromFeedItem(item, type), false, new Utils.DownloadListener() {
                                    @Override
                                    public void completed() {

                                    }

                                    @Override
                                    public void started() {
                                        currentFragment.onTouchedDown();
                                    }

                                    @Override
                                    public void showDownloadedClicked() {
                                        currentFragment.onTouchedUp();
                                    }

                                    @Override
                                    public void doneClicked() {
                                        currentFragment.onTouchedUp();
                                    }

                                    @Override
                                    public void error() {
                                        currentFragment.onTouchedUp();
                                    }

                                    @Override
                                    public void canceled() {
                                        currentFragment.onTouchedUp();
                                    }
                                });

                            } else {


                                // Clearing purchasedDialog lets onRestart resume the story once
                                // neither dialog is pending.
                                purchasedDialog = null;
                                premiumDialog.show();

                                // When dismissed, bring the story back

                                premiumDialog.getDialog().setOnDismissListener(dialog -> {

                                    currentFragment.onTouchedUp();


                                });
                            }


                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                    // Scroll and cancel events are only logged.
                    DebugLog.i("bilgi", "ACTION_SCROLL");

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DebugLog.i("bilgi", "ACTION_CANCEL");
                }

                // Always false, so the pager still receives every event and can run its own swipe
                // handling.
                return false;
            }

            // Both deltas are inclusive, so a movement of exactly 200 pixels still counts as a
            // tap.
            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD);
            }
        });

        // Posted until after layout, this replays a selection followed by idle, so the starting
        // reel gets onSelected; mPrevPosition equals startPosition, so no onUnselected is sent.
        storiesBunchViewPager.post(() -> {
            onPageChangeListener.onPageSelected(startPosition);
            onPageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        });

    }

    /**
     * Moves to the next reel, or on the last reel shows the interstitial when it is ready and
     * otherwise finishes, matching a forward tap on the last story.
     */
    public void onUserStoryFinished() {
        if (storiesBunchViewPager.getCurrentItem() == adapter.getCount() - 1) {
            if (((BratenixApplication) getApplication()).shouldShowAd() && ((BratenixApplication) getApplication()).getMoPubStory() != null && ((BratenixApplication) getApplication()).getMoPubStory().isReady()) {
                ((BratenixApplication) getApplication()).getMoPubStory().setInterstitialAdListener(storyAdListener);
                ((BratenixApplication) getApplication()).showStoryAd();
            } else {
                finish();
            }
        } else {
            storiesBunchViewPager.setCurrentItem(storiesBunchViewPager.getCurrentItem() + 1);
        }
    }

    @Override
    protected void onResume() {
        // Purchases are re-queried only when the billing client reported an OK connection, so
        // premium status stays current after returning.
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            mBillingManager.queryPurchases();
        }
        super.onResume();
    }


    @Override
    protected void onRestart() {
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            mBillingManager.queryPurchases();
        }

        // Resumes the paused story on return unless the premium dialog is showing or a purchased
        // dialog is pending, since those resume it themselves when dismissed.
        if (!premiumDialog.isShowing() && purchasedDialog == null) {
            ((UserStoryFragment) adapter.instantiateItem(storiesBunchViewPager, storiesBunchViewPager.getCurrentItem()))
                    .onTouchedUp();
        }
        super.onRestart();
    }
}
