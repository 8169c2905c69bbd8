/*
 * Plays a user's stories full screen, one item per page of a pager that cannot be swiped, while a
 * segmented progress indicator times each item. When a segment ends or a side zone is tapped, the
 * indicator calls onNext or onPrev, which moves the pager. Every page change goes through
 * selectPage, which unselects the previous fragment and gives the new one a delegate through which
 * it starts, pauses and resumes the indicator. Holding a side zone pauses playback and fades the
 * overlays. Downloading needs a stored premium flag; otherwise the premium dialog opens, and its
 * purchase button is wired once billing returns the subscription details.
 */
package com.bratenix;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.androidquery.AQuery;
import com.bratenix.api.requests.payload.InstagramFeedItem;
import com.bratenix.api.requests.payload.InstagramUser;
import com.bratenix.billing.BillingManager;
import com.bratenix.billing.PremiumController;
import com.bratenix.storiesprogressview.StoriesProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class StoryActivity extends AppCompatActivity implements StoriesProgressView.StoriesListener {

    private Activity activity;

    private StoriesProgressView storiesIndicator;
    private NonSwipeableViewPager storiesViewPager;

    private ArrayList<InstagramFeedItem> items;

    private RelativeLayout storyTopLayout, storyBottomLayout;

    private StoryAdapter adapter;

    private TinyDB tinyDB;

    /**
     * Time of the last ACTION_DOWN on a side zone; limit is the hold length in milliseconds above
     * which a release counts as a long press rather than a tap.
     */
    private long pressTime = 0L;
    private long limit = 500L;

    private InstagramUser user;

    /**
     * Index of the page selectPage last selected, so the next call can unselect it; it starts at
     * 0, so the first selectPage(0) unselects and then reselects page 0.
     */
    private int mPrevPosition = 0;

    private PremiumDialog premiumDialog;
    private PremiumPurchasedDialog purchasedDialog;

    private BillingManager mBillingManager;

    /**
     * Asks billing for the subscription details of "monthly_premium"; when a matching SKU comes
     * back, its details go to the premium dialog and the dialog's purchase button starts the
     * subscription purchase flow. On an error code or an empty list only a log line is written,
     * and the button gets no listener from here.
     */
    public void onBillingManagerSetupFinished() {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("monthly_premium");

        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList,
                (responseCode, skuDetailsList) -> {
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        DebugLog.i("bilgi", "Unsuccessful query for sku. Error code: " + responseCode);
                    } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails details : skuDetailsList) {
                            DebugLog.i("bilgi", "Found sku: " + details);
                            if (details.getSku().equals("monthly_premium")) {
                                premiumDialog.setSkuDetails(details);
                                premiumDialog.getPurchaseBtn().setOnClickListener(v -> {
                                    mBillingManager.initiatePurchaseFlow("monthly_premium", BillingClient.SkuType.SUBS);
                                });
                            }
                        }
                    } else {
                        DebugLog.i("bilgi", "No sku found.");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_story);

        // Hides the status bar so the story fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity = this;

        tinyDB = new TinyDB(this);

        premiumDialog = new PremiumDialog(this);

        storiesIndicator = findViewById(R.id.storiesIndicator);
        storiesViewPager = findViewById(R.id.storiesViewPager);
        LinearLayout btnPrev = findViewById(R.id.leftClick);
        LinearLayout btnNext = findViewById(R.id.rightClick);
        CircleImageView profilePic = findViewById(R.id.profilePic);
        TextView username = findViewById(R.id.username);
        storyTopLayout = findViewById(R.id.storyTopLayout);
        storyBottomLayout = findViewById(R.id.storyBottomLayout);
        LinearLayout downloadStoryLayout = findViewById(R.id.downloadStoryLayout);

        // Items and user arrive as serializable intent extras; if either is missing the activity
        // is finished.
        if(getIntent().getSerializableExtra("storyItems") != null) {
            items = (ArrayList<InstagramFeedItem>) getIntent().getSerializableExtra("storyItems");
        }else {
            finish();
        }

        if(getIntent().getSerializableExtra("storyUser") != null) {
            user = (InstagramUser) getIntent().getSerializableExtra("storyUser");
        }else {
            finish();
        }

        // On a new premium purchase the confirmation dialog replaces the premium dialog, and a
        // current video stays paused until the confirmation is dismissed, when the indicator and
        // the video resume.
        PremiumController premiumController = new PremiumController(this, premiumDialog, new PremiumController.PremiumListener() {
            @Override
            public void premiumNewPurchased() {
                purchasedDialog = new PremiumPurchasedDialog(StoryActivity.this);
                purchasedDialog.show();
                // The premium dialog's dismiss listener is removed before it is dismissed, so its
                // resume does not run while the confirmation is still on screen.
                premiumDialog.getDialog().setOnDismissListener(null);
                premiumDialog.dismiss();
                InstagramFeedItem feedItem = items.get(storiesViewPager.getCurrentItem());
                if(feedItem.getMedia_type() == 2){
                    StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                    storyVideoFragment.onTouchedDown();
                }
                purchasedDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        storiesIndicator.resume();
                        if(feedItem.getMedia_type() == 2){
                            StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                            storyVideoFragment.onTouchedUp();
                        }
                    }
                });
            }

            @Override
            public void noadsNewPurchased() {

            }
        });
        // The controller's update listener receives purchase results, which is the path by which
        // premiumNewPurchased gets called.
        mBillingManager = new BillingManager(this, premiumController.getUpdateListener());

        AQuery aq = new AQuery(getApplicationContext());
        aq.id(profilePic).image(user.getProfile_pic_url(), true, true, 0, 0, null, 0);

        username.setText(user.getUsername());

        // One duration per item in milliseconds: photos show for 4000 ms and videos for their
        // video duration scaled from seconds, so a duration of 12 gives 12000 ms; items of any
        // other media type keep the default 0.
        long[] durations = new long[items.size()];

        for (int i = 0; i < durations.length; i++) {
            if(items.get(i).getMedia_type() == 1){
                durations[i] = 4000L;
            }else if(items.get(i).getMedia_type() == 2){
                // The product is computed as a long because 1000L is a long; the int cast drops
                // any fraction of the duration first.
                durations[i] = (int)items.get(i).getVideo_duration() * 1000L;
            }
        }

        storiesIndicator.setStoriesCount(items.size());
        // The count is set before the durations, so the indicator builds one segment per item and
        // then applies each length.
        storiesIndicator.setStoriesCountWithDurations(durations);
        // Keeps the neighbour on each side alive, so instantiateItem for an adjacent position
        // normally finds an existing fragment.
        storiesViewPager.setOffscreenPageLimit(1);

        adapter = new StoryAdapter(getSupportFragmentManager(), items);
        // ViewPager reports no onPageSelected for the initial page, so page 0 is selected once the
        // adapter's first update finishes.
        adapter.setAdapterInstantiatedListener(() -> {
            selectPage(0);
        });

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };

        storiesViewPager.addOnPageChangeListener(onPageChangeListener);
        storiesViewPager.setAdapter(adapter);

        // bind reverse view
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reversing is skipped on the first page, where there is nothing to go back to.
                if(storiesViewPager.getCurrentItem() != 0)
                    storiesIndicator.reverse();
            }
        });

        // bind skip view
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storiesIndicator.skip();
            }
        });

        // Fades the top overlay out; it is posted with a delay on press and cancelled on release,
        // so only a hold hides it.
        Runnable runnableHideTop = new Runnable() {
            @Override
            public void run() {
                storyTopLayout.animate().alpha(0f);
            }
        };

        Runnable runnableHideBottom = new Runnable() {
            @Override
            public void run() {
                storyBottomLayout.animate().alpha(0f);
            }
        };

        // bind listeners for long press
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressTime = System.currentTimeMillis();
                        // The 500 ms delay means a quick tap never fades the overlays, because
                        // ACTION_UP removes both runnables first.
                        storyTopLayout.postDelayed(runnableHideTop, 500);
                        storyBottomLayout.postDelayed(runnableHideBottom, 500);
                        // While the finger is down, both the indicator and, on a video page, the
                        // player are paused.
                        storiesIndicator.pause();
                        if (adapter.getCurrentFragment() instanceof StoryVideoFragment) {
                            StoryVideoFragment fragment = (StoryVideoFragment) adapter.getCurrentFragment();
                            fragment.onTouchedDown();
                        }
                        // Returning false on down lets the view's own touch handling continue, so
                        // a short tap can still reach the click listener.
                        return false;

                    case MotionEvent.ACTION_UP:
                        long now = System.currentTimeMillis();
                        storyTopLayout.removeCallbacks(runnableHideTop);
                        storyBottomLayout.removeCallbacks(runnableHideBottom);
                        storyTopLayout.animate().alpha(1f);
                        storyBottomLayout.animate().alpha(1f);
                        storiesIndicator.resume();
                        if (adapter.getCurrentFragment() instanceof StoryVideoFragment) {
                            StoryVideoFragment fragment = (StoryVideoFragment) adapter.getCurrentFragment();
                            fragment.onTouchedUp();
                        }
                        // Returning true consumes the release so the click listener does not fire:
                        // down at 1000 and up at 1700 gives 700 > 500, a long press with no skip,
                        // while up at 1300 gives 300, and the tap then skips or reverses.
                        return limit < now - pressTime;
                }
                return false;
            }
        };

        btnNext.setOnTouchListener(touchListener);
        btnPrev.setOnTouchListener(touchListener);
        storiesIndicator.setStoriesListener(this);

        downloadStoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item on the current page is the one downloaded; playback is paused while the
                // download flow or the premium dialog is in front.
                InstagramFeedItem feedItem = items.get(storiesViewPager.getCurrentItem());

                // Passed as-is to Utils.getDownloadItemsFromFeedItem: the photo or video item type,
                // or -1 for any other media type.
                int feedItemType = FeedAdapter.LIST_ITEM_PHOTO;

                storiesIndicator.pause();

                if(feedItem.getMedia_type() == 1){
                    feedItemType = FeedAdapter.LIST_ITEM_PHOTO;
                    StoryPhotoFragment storyPhotoFragment = (StoryPhotoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());

                }else if(feedItem.getMedia_type() == 2){
                    feedItemType = FeedAdapter.LIST_ITEM_VIDEO;
                    StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                    // A video page also stops its player, not just the indicator.
                    storyVideoFragment.onTouchedDown();
                }else{
                    feedItemType = -1;
                }

                // Downloads run only when the stored premium flag is true; the default false sends
                // the user to the premium dialog.
                if(tinyDB.getBoolean("premiumMuyuz", false)) {
                    // Each ending callback (show downloaded, done, error, canceled) resumes the
                    // indicator and a current video, started pauses the video again, and completed
                    // changes nothing.
                    Utils.downloadFiles(activity, Utils.getDownloadItemsFromFeedItem(feedItem, feedItemType), false, new Utils.DownloadListener() {
                        @Override
                        public void completed() {
                        }

                        @Override
                        public void showDownloadedClicked() {
                            storiesIndicator.resume();
                            if(feedItem.getMedia_type() == 2){
                                StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                                storyVideoFragment.onTouchedUp();
                            }
                        }

                        @Override
                        public void doneClicked() {
                            storiesIndicator.resume();
                            if(feedItem.getMedia_type() == 2){
                                StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                                storyVideoFragment.onTouchedUp();
                            }
                        }

                        @Override
                        public void started() {
                            if(feedItem.getMedia_type() == 2){
                                StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                                storyVideoFragment.onTouchedDown();
                            }
                        }

                        @Override
                        public void error() {
                            storiesIndicator.resume();
                            if(feedItem.getMedia_type() == 2){
                                StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                                storyVideoFragment.onTouchedUp();
                            }
                        }

                        @Override
                        public void canceled() {
                            storiesIndicator.resume();
                            if(feedItem.getMedia_type() == 2){
                                StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                                storyVideoFragment.onTouchedUp();
                            }
                        }
                    });
                }else {
                    // Clearing purchasedDialog lets onResume restart playback once the premium
                    // dialog is no longer showing.
                    purchasedDialog = null;
                    premiumDialog.show();

                    // Closing the premium dialog without buying resumes the indicator and a
                    // current video.
                    premiumDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            storiesIndicator.resume();
                            if(feedItem.getMedia_type() == 2){
                                StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                                storyVideoFragment.onTouchedUp();
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Switches playback from mPrevPosition to page i. Fragments are found with instantiateItem,
     * which returns the live fragment for a position the adapter already holds. The new fragment
     * gets its delegate before onSelected, so its readiness callbacks can reach the indicator.
     */
    public void selectPage(final int i) {
        if (items.get(mPrevPosition).getMedia_type() == 1) {
            StoryPhotoFragment fragment = (StoryPhotoFragment) adapter.instantiateItem(storiesViewPager, mPrevPosition);
            fragment.onUnselected(mPrevPosition);
        } else if (items.get(mPrevPosition).getMedia_type() == 2) {
            StoryVideoFragment fragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, mPrevPosition);
            fragment.onUnselected(mPrevPosition);
        }

        if (items.get(i).getMedia_type() == 1) {
            StoryPhotoFragment fragment = (StoryPhotoFragment) adapter.instantiateItem(storiesViewPager, i);
            fragment.setmDelegate(new StoryPhotoFragment.Delegate() {
                @Override
                public void isReady(int i) {
                    // The indicator starts only if it is still on this index, so a late ready
                    // signal from a page the user has left is ignored.
                    if(storiesIndicator.getCurrent() == i){
                        storiesIndicator.start(i);
                    }
                }

                @Override
                public void isBuffering(int i) {
                }
            });
            fragment.onSelected();
        } else if (items.get(i).getMedia_type() == 2) {
            StoryVideoFragment fragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, i);
            fragment.setmDelegate(new StoryVideoFragment.Delegate() {
                @Override
                public void isReady(int i, boolean playWhenReady) {
                    // A video starts the indicator here only when it reports playWhenReady as
                    // false; otherwise its resume and pause callbacks drive the indicator.
                    if(!playWhenReady){
                        if(storiesIndicator.getCurrent() == i){
                            storiesIndicator.start(i);
                        }
                    }
                }

                @Override
                public void isBuffering(int i) {
                    // Buffering pauses the segment so the progress does not run ahead of the
                    // video.
                    storiesIndicator.pause();
                }

                @Override
                public void resume() {
                    storiesIndicator.resume();
                }

                @Override
                public void pause() {
                    storiesIndicator.pause();
                }
            });
            fragment.onSelected();
        }
        mPrevPosition = i;
    }

    /**
     * Moves to the next page without animation unless the current page is the last: with 3 items
     * at index 2, 2 + 1 < 3 fails and nothing moves. A video page first has its delegate cleared
     * and is unselected, so it stops driving the indicator.
     */
    @Override
    public void onNext() {

        if((storiesViewPager.getCurrentItem() + 1) < items.size()){
            if(items.get(storiesViewPager.getCurrentItem()).getMedia_type() == 2){
                StoryVideoFragment fragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                fragment.setmDelegate(null);
                fragment.onUnselected(storiesViewPager.getCurrentItem());
            }
            storiesViewPager.setCurrentItem(storiesViewPager.getCurrentItem() + 1, false);
        }

    }

    @Override
    public void onPrev() {
        // On the first page 0 - 1 fails the check and nothing moves; otherwise a current video is
        // detached the same way as in onNext.
        if((storiesViewPager.getCurrentItem() - 1) >= 0) {

            if(items.get(storiesViewPager.getCurrentItem()).getMedia_type() == 2){
                StoryVideoFragment fragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                fragment.setmDelegate(null);
                fragment.onUnselected(storiesViewPager.getCurrentItem());
            }
            storiesViewPager.setCurrentItem(storiesViewPager.getCurrentItem() - 1, false);
        }
    }

    @Override
    public void onComplete() {
        // The last segment has finished, so the story screen closes.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The indicator is torn down and the current video's player released before the activity
        // is destroyed.
        if(storiesIndicator != null) {
            storiesIndicator.destroy();
        }
        if(items.get(storiesViewPager.getCurrentItem()).getMedia_type() == 2) {
            StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
            storyVideoFragment.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses both the indicator and a current video.
        storiesIndicator.pause();
        if(items.get(storiesViewPager.getCurrentItem()).getMedia_type() == 2) {
            StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
            storyVideoFragment.onTouchedDown();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Purchases are queried again on every resume, but only once the billing client reports an
        // OK response code.
        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            mBillingManager.queryPurchases();
        }

        // Playback resumes only when the premium dialog is not showing and no purchase
        // confirmation has been created; purchasedDialog stays set after a purchase until a later
        // download click clears it.
        if(!premiumDialog.isShowing() && purchasedDialog == null) {
            storiesIndicator.resume();
            if(items.get(storiesViewPager.getCurrentItem()).getMedia_type() == 2) {
                StoryVideoFragment storyVideoFragment = (StoryVideoFragment) adapter.instantiateItem(storiesViewPager, storiesViewPager.getCurrentItem());
                storyVideoFragment.onTouchedUp();
            }
        }
        super.onResume();
    }
}
