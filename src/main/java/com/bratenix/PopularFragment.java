/*
 * Shows a list of popular items mixed with sponsor entries, plus an optional horizontal strip of
 * trend tags, and passes the pull-to-refresh layout's header events on to the host activity.
 * onCreate starts caching sponsor and sponsor-app lists in TinyDB. onViewCreated builds the views
 * and a scroll listener that fades and snaps the tag strip, asks remote config whether tags should
 * show, and loads a randomly numbered Firestore collection. Each load reads the cached sponsor
 * lists, appends a shuffled set of popular elements and syncs the adapter, and each header release
 * loads again with a new random number. The host activity is cast to PopularRefreshListener for
 * header and finish callbacks.
 */
package com.bratenix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.bratenix.previewer.ImagePreviewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import net.gotev.recycleradapter.RecyclerAdapter;

public class PopularFragment extends Fragment implements OnMultiPurposeListener {

    /**
     * Start padding of the tag strip in pixels, read from dimens in onViewCreated; the snap logic
     * treats it as the 100% distance.
     */
    private int popularTagsPaddingStart = 0;
    /**
     * Scroll distance over which the tag box image fades and slides: the start padding minus the
     * idle start padding.
     */
    private int tagsLeftSpace = 0;

    private ImageView tagBoxImg;
    /**
     * Fraction of the image width it slides per unit of scroll progress; at full progress it moves
     * left by half its width.
     */
    private static final float TAG_BOX_IMG_PARALLAX = 0.5f;
    /**
     * Alpha the image is pinned to once the strip scrolls past tagsLeftSpace.
     */
    private static final float TAG_BOX_IMG_MIN_ALPHA = 0f;

    private TinyDB tinyDB;

    private SmartRefreshLayout swipeContainer;

    private InterstitialAd mInterstitialAd;

    private ColoredTagGroup coloredTagGroup;
    private LinearLayout trendTagsContainer;

    /**
     * Three-column grid that replaces the initial linear layout manager after the first successful
     * load.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Created in onCreate, before any view exists, and attached to the list in onViewCreated.
     */
    private RecyclerAdapter adapter;
    private RecyclerView popularList;

    private FirebaseFirestore db;
    private ImagePreviewer imagePreviewer;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Sets up objects that need no views and starts the sponsor fetch early, so its cached lists
     * can be ready for a later list load; tinyDB is assigned before fetchSponsors because that
     * method's callbacks write to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = FirebaseFirestore.getInstance();

        // create adapter
        adapter = new RecyclerAdapter();

        // imagePreviewer
        imagePreviewer = new ImagePreviewer(getActivity(), R.layout.view_image_previewer);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        tinyDB = new TinyDB(getContext());
        fetchSponsors();

    }

    /**
     * Wires the views in order: the tag strip and its scroll listener, the remote config check,
     * list setup, then the first load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Refresh stays disabled while listeners and the list are being set up and is enabled
        // again at the end of this method.
        swipeContainer.setEnabled(false);
        swipeContainer.setOnMultiPurposeListener(this);

        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        popularList = view.findViewById(R.id.listHistory);
        ListenableHorizontalScrollView coloredTagGroupContainer = view.findViewById(R.id.coloredTagGroupContainer);
        coloredTagGroup = view.findViewById(R.id.coloredTagGroup);
        tagBoxImg = view.findViewById(R.id.tagBoxImg);
        trendTagsContainer = view.findViewById(R.id.trendTagsContainer);
        // Tapping a tag opens TagDetailActivity with the tag text under the "tag" extra.
        coloredTagGroup.setOnTagClicked(text -> {
            Intent tagDetailsIntent = new Intent(getContext(), TagDetailActivity.class);
            tagDetailsIntent.putExtra("tag", text);
            startActivity(tagDetailsIntent);
        });

        popularTagsPaddingStart = (int) getResources().getDimension(R.dimen.popular_tags_padding_start);
        int paddingStartIdle = (int) getResources().getDimension(R.dimen.popular_tags_padding_start_idle);

        // For example, 48px start padding and 16px idle padding give 32px of fade distance.
        tagsLeftSpace = popularTagsPaddingStart - paddingStartIdle;

        // snap horizontal scrollview
        coloredTagGroupContainer.setOnScrollChangedListener(new ListenableHorizontalScrollView.OnScrollChangedListener() {

            // State kept across scroll callbacks; -1 means no value has been computed yet, which
            // onScrollStateChanged checks before snapping.
            int diff = -1;
            int percentage = -1;
            int snappingDiff = -1;
            int snappingPercentage = -1;

            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // diff is zero or positive while the scroll is still inside the fade zone, and
                // snappingDiff while it is inside the start padding.
                diff = tagsLeftSpace - x;
                snappingDiff = popularTagsPaddingStart - x;

                if (diff >= 0) {
                    // Integer percent of the fade zone and of the start padding covered; for
                    // example, tagsLeftSpace 32, padding 48 and x 16 give 50 and 33.
                    percentage = x * 100 / tagsLeftSpace;
                    snappingPercentage = x * 100 / popularTagsPaddingStart;

                    // Alpha falls linearly from 1 at x 0 to 0 at x equal to tagsLeftSpace; 50
                    // percent gives 0.5.
                    float alpha = 1.0f - (percentage * 1.0f) / 100.0f;

                    tagBoxImg.setAlpha(alpha);

                    // Translation is width × percent / 100 × 0.5, so at 50 percent a 200px-wide
                    // image moves 50px to the left.
                    float translation = ((float) tagBoxImg.getMeasuredWidth() * percentage / 100.0f) * TAG_BOX_IMG_PARALLAX;
                    tagBoxImg.setTranslationX(-translation);

                } else {
                    // Past the fade zone the image stays fully transparent; the check skips
                    // setAlpha when the value is already at the minimum.
                    if (tagBoxImg.getAlpha() != TAG_BOX_IMG_MIN_ALPHA) {
                        tagBoxImg.setAlpha(TAG_BOX_IMG_MIN_ALPHA);
                    }
                }
            }

            // When scrolling stops inside the start padding, snaps to the nearer end: 50 percent
            // or less of the padding returns to 0, more moves to tagsLeftSpace. snappingPercentage
            // keeps the value from the last scroll at or before tagsLeftSpace, so a stop between
            // tagsLeftSpace and the padding start uses that older value.
            @Override
            public void onScrollStateChanged(int newState) {
                if (newState == SCROLL_STATE_IDLE && snappingDiff >= 0) {
                    if (snappingPercentage != -1) {
                        if (snappingPercentage <= 50) {
                            coloredTagGroupContainer.smoothScrollTo(0, 0);
                        } else {
                            coloredTagGroupContainer.smoothScrollTo(tagsLeftSpace, 0);
                        }
                    }
                }
            }
        });

        // Runs asynchronously; the tag strip is shown or hidden when remote config answers.
        fetchTagInformation();

        // init the popular list
        popularList.setLayoutManager(new LinearLayoutManager(getContext()));
        popularList.setHasFixedSize(true);
        popularList.setItemViewCacheSize(15);
        popularList.setNestedScrollingEnabled(false);
        popularList.setAdapter(adapter);
        // Shown while the adapter holds no items, that is, until the first successful sync.
        adapter.setEmptyItem(new EmptyPopularElement());

        // refresh content
        fetchAndUpdate(pickANumber());

        swipeContainer.setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popular, container, false);
    }

    /**
     * Downloads the two sponsor collections in parallel and stores each list in TinyDB under its
     * own key. Nothing is shown here: fetchAndUpdate reads the stored lists on its next load, and
     * a failed request leaves the previously stored list in place.
     */
    private void fetchSponsors() {

        FirebaseFirestore.getInstance().collection("sponsors").get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                ArrayList<Sponsor> sponsors = new ArrayList<>();

                for (DocumentSnapshot snapshot : task.getResult()) {
                    Sponsor sponsor = snapshot.toObject(Sponsor.class);
                    sponsors.add(sponsor);
                }

                tinyDB.putListSponsors("sponsors", sponsors);
            }
        });

        FirebaseFirestore.getInstance().collection("sponsor-apps").get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                ArrayList<SponsorApp> sponsorApps = new ArrayList<>();

                for (DocumentSnapshot snapshot : task.getResult()) {
                    SponsorApp sponsorApp = snapshot.toObject(SponsorApp.class);
                    sponsorApps.add(sponsorApp);
                }

                tinyDB.putListSponsorApps("sponsorApps", sponsorApps);
            }
        });

    }

    /**
     * Fills the tag strip from the cached tags string first, then downloads tags.txt (up to 1 MiB)
     * from Firebase Storage and rebuilds the strip only if the text differs from the cache. Tags
     * are split on '#' after all whitespace is removed, so "#cats #dogs" becomes "#cats#dogs",
     * splits into "", "cats" and "dogs", and the empty first piece is skipped.
     */
    private void fetchTags() {
        String tagsCache = tinyDB.getString("tags_cache");
        if (!TextUtils.isEmpty(tagsCache)) {
            String[] tagArray = tagsCache.replaceAll("\\s+", "").split("#");

            String tag;
            for (String str : tagArray) {
                tag = str.trim();
                if (!TextUtils.isEmpty(tag)) {
                    coloredTagGroup.addTag(tag);
                }
            }
        }

        FirebaseStorage.getInstance().getReference("tags.txt")
                .getBytes(1024 * 1024)
                .addOnSuccessListener(bytes -> {

                    // translate bytes to string
                    String tagsStr = new String(bytes);

                    // if tag cache is changed update cache
                    if (!tinyDB.getString("tags_cache").equals(tagsStr)) {
                        // Stored before rebuilding, so the next call shows these tags from the
                        // cache at once.
                        tinyDB.putString("tags_cache", tagsStr);

                        // split tag array
                        String[] tagArray = tagsStr.replaceAll("\\s+", "")
                                .split("#");

                        // clear all views from colored tag group
                        coloredTagGroup.removeAllViews();

                        // add tags to coloredTagGroup
                        String tag;
                        // The group was cleared just above, so the cached tags shown earlier are
                        // replaced rather than duplicated.
                        for (String str : tagArray) {
                            tag = str.trim();

                            if (!TextUtils.isEmpty(tag)) {
                                coloredTagGroup.addTag(tag);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches remote config with a one-hour cache expiration, activates it, and uses
     * trend_tags_enabled to either show the tag container and load tags or hide it. On failure the
     * container is left as laid out and only a log line is written.
     */
    private void fetchTagInformation() {
        mFirebaseRemoteConfig.fetch(3_600) // 1 hour in seconds (3600)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        mFirebaseRemoteConfig.activate();

                        // check show tags enabled
                        boolean showTags = mFirebaseRemoteConfig.getBoolean("trend_tags_enabled");

                        DebugLog.i("etiket", "showTags = " + showTags);


                        if (showTags) {
                            trendTagsContainer.setVisibility(View.VISIBLE);

                            // fetch tags
                            fetchTags();

                        } else {
                            trendTagsContainer.setVisibility(View.GONE);
                        }

                    } else {
                        DebugLog.i("etiket", "task başarılı değil");
                    }
                });
    }

    /**
     * Loads popular entries from the sub-collection named by val under populars/populars and
     * replaces the adapter contents. Items are ordered as stored sponsors, then stored sponsor
     * apps, then the fetched entries in random order. On success or failure, the refresh layout is
     * re-enabled and finished and the host activity is told the refresh ended.
     */
    private void fetchAndUpdate(final int val) {

        db.collection("populars").document("populars").collection("" + val)
                .get()
                .addOnCompleteListener(task -> {

                    // Cast up front so both branches can notify; the host activity must implement
                    // PopularRefreshListener. getActivity() is null once the fragment is detached,
                    // and then the notice is skipped.
                    PopularRefreshListener popularRefreshListener = ((PopularRefreshListener) getActivity());

                    if (task.isSuccessful()) {
                        final ArrayList items = new ArrayList<>();


                        // sponsored sponsor elements
                        ArrayList<Sponsor> sponsors = tinyDB.getListSponsors("sponsors");
                        // Sponsor elements go first so they stay at the top; only the popular
                        // entries are shuffled.
                        if (sponsors != null && sponsors.size() > 0) {

                            for (Sponsor sponsor : sponsors) {
                                items.add(new SponsoredPopularElement(getContext(), sponsor));
                            }
                        }

                        // sponsored app elements
                        ArrayList<SponsorApp> sponsorApps = tinyDB.getListSponsorApps("sponsorApps");
                        if (sponsorApps != null && sponsorApps.size() > 0) {
                            for (SponsorApp sponsorApp : sponsorApps) {
                                items.add(new SponsoredAppPopularElement(getContext(), sponsorApp));
                            }
                        }

                        // Popular entries are collected separately so they can be shuffled without
                        // moving the sponsor entries.
                        ArrayList itemsTmp = new ArrayList<>();
                        for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                            // get
                            String picUrl = doc.get("pic_url").toString();
                            String thumbUrl = doc.get("thumb_url").toString();
                            String username = doc.get("username").toString();
                            String pk = doc.get("pk").toString();

                            // Skips building elements when the fragment has no context, for
                            // example after it was detached before the query finished.
                            if (getContext() != null) {
                                itemsTmp.add(
                                        new PopularElement(username,
                                                thumbUrl,
                                                picUrl,
                                                pk,
                                                getActivity(),
                                                getContext(),
                                                position -> {
                                                    // Called by an element that reports itself broken;
                                                    // it is removed from the adapter at the position it
                                                    // passes.
                                                    DebugLog.i("yeni_popular", "position = " + position + " broken");
                                                    adapter.removeItemAtPosition(position);
                                                },
                                                imagePreviewer
                                        )
                                );
                            }

                        }

                        Collections.shuffle(itemsTmp);

                        items.addAll(itemsTmp);

                        // Switched to the three-column grid only once real items exist; the empty
                        // item was shown in the linear layout.
                        popularList.setLayoutManager(gridLayoutManager);

                        // sync and update
                        adapter.syncWithItems(items);

                        swipeContainer.setEnabled(true);
                        // Ends the header animation as a success; the failure branch ends it with
                        // false.
                        swipeContainer.finishRefresh(true);

                        if (popularRefreshListener != null)
                            popularRefreshListener.refreshFinished();


                    } else {
                        swipeContainer.setEnabled(true);
                        swipeContainer.finishRefresh(false);

                        if (popularRefreshListener != null)
                            popularRefreshListener.refreshFinished();
                    }
                });
    }

    /**
     * Returns an integer from 1 to 42 inclusive: nextInt(42) yields 0 to 41, then 1 is added. It
     * picks which numbered sub-collection fetchAndUpdate loads.
     */
    private int pickANumber() {
        Random rand = new Random();
        return rand.nextInt(42) + 1;
    }

    /**
     * Passes header drag progress on to the host activity, if attached.
     */
    @Override
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
        PopularRefreshListener popularRefreshListener = (PopularRefreshListener) getActivity();

        if (popularRefreshListener != null) {
            popularRefreshListener.onHeaderMoving(header, isDragging, percent, offset, headerHeight, extendHeight);
        }
    }

    /**
     * Releasing the header is what starts a reload, with a fresh random collection number;
     * onRefresh below does nothing.
     */
    @Override
    public void onHeaderReleased(RefreshHeader header, int offset, int extendHeight) {
        PopularRefreshListener popularRefreshListener = (PopularRefreshListener) getActivity();

        if (popularRefreshListener != null) {
            popularRefreshListener.onHeaderReleased(header, offset, extendHeight);
        }

        fetchAndUpdate(pickANumber());
    }

    /**
     * Forwarded to the host activity, if attached.
     */
    @Override
    public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {
        PopularRefreshListener popularRefreshListener = (PopularRefreshListener) getActivity();

        if (popularRefreshListener != null) {
            popularRefreshListener.onHeaderStartAnimator(header, headerHeight, extendHeight);
        }
    }

    /**
     * The activity learns of the header finish here, and of the data load ending through
     * refreshFinished in fetchAndUpdate.
     */
    @Override
    public void onHeaderFinish(RefreshHeader header, boolean success) {
        PopularRefreshListener popularRefreshListener = (PopularRefreshListener) getActivity();

        if (popularRefreshListener != null) {
            popularRefreshListener.onHeaderFinish(header, success);
        }
    }



    /**
     * The footer, load-more, refresh and state callbacks are required by OnMultiPurposeListener
     * but do nothing in this fragment.
     */
    @Override
    public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterReleased(RefreshFooter footer, int offset, int extendHeight) {

    }

    @Override
    public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterFinish(RefreshFooter footer, boolean success) {

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }
}
