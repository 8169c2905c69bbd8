/*
 * Runs the profile screen as one RecyclerView behind a merge adapter. The parts, in order, are the
 * top adapter, a highlights row, the feed adapter, a loading footer and, for private accounts
 * only, a notice row. Posts load a page at a time through LoadNextPage: once at creation, then
 * again whenever scrolling nears the end. isLoading, hasLoadedAllItems and nextMaxId hold the
 * paging state between those requests. Highlights load once; tapping one fetches its reel and then
 * opens StoryActivity. Each background task reports back on the main thread through a listener
 * interface this class implements.
 */
package com.bratenix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.bratenix.api.requests.InstagramGetHighlightsRequest;
import com.bratenix.api.requests.InstagramStoriesOfUsersRequest;
import com.bratenix.api.requests.InstagramUserFeedRequest;
import com.bratenix.api.requests.payload.InstagramFeedItem;
import com.bratenix.api.requests.payload.InstagramReelsTrayFeedResult;
import com.bratenix.api.requests.payload.InstagramSingleStoryOfList;
import com.bratenix.api.requests.payload.InstagramStoryTray;
import com.bratenix.api.requests.payload.InstagramUser;
import com.bratenix.billing.BillingManager;
import com.bratenix.billing.PremiumController;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A user's profile: the header (picture, counts, favorite button, story), the highlights row and
 * the posts in a grid or a list, a page at a time. Opening it writes the visit to the history.
 */
public class ProfileActivity extends AppCompatActivity implements FeedAdapter.SelectionListener,
        UserProfileTopAdapter.Delegate, FollowCountClickListener, LoadNextPageListener,
        GetHighlightsListener, FetchHighlightStoryListener {

    /**
     * Taken from the "user" extra. When the extra is missing, onCreate finishes before building
     * anything.
     */
    private InstagramUser user;
    private TinyDB tinyDB;
    private BillingManager mBillingManager;
    private PremiumDialog premiumDialog;
    private UserProfileTopAdapter topAdapter;
    private UserProfileHighlightsAdapter highlightsAdapter;
    /** The adapter's own list, which it keeps in step with the tray. */
    private final ArrayList<InstagramStoryTray> highlightTray = new ArrayList<>();
    private RecyclerView highlightsList;
    private FeedAdapter feedAdapter;
    /**
     * This list is shared with feedAdapter, so items appended here are what the adapter shows. The
     * span lookup also uses its size to work out which merged positions are posts.
     */
    private final ArrayList<InstagramFeedItem> feedItems = new ArrayList<>();
    private RecyclerViewMergeAdapter mergeAdapter;
    private RecyclerView profileRecycler;
    private View loadingLayout;
    private MenuItem selectItem;
    /**
     * Starts as the grid. It changes only in switchLayout, which takes the new value from
     * feedAdapter so the two never disagree.
     */
    private boolean isListView = false;
    /**
     * Set before each page request and cleared when it returns, so scroll events arriving in
     * between cannot start a second request.
     */
    private boolean isLoading = false;
    private boolean hasLoadedAllItems = false;
    /**
     * Cursor for the next page, taken from the previous response; it is null for the first
     * request.
     */
    private String nextMaxId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = (InstagramUser) getIntent().getSerializableExtra("user");
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_profile);
        tinyDB = new TinyDB(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(user.getUsername());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        premiumDialog = new PremiumDialog(this);
        PremiumController premiumController = new PremiumController(this, premiumDialog, new PremiumController.PremiumListener() {
            @Override
            public void noadsNewPurchased() {
                new NoAdsPurchasedDialog(ProfileActivity.this).show();
            }

            @Override
            public void premiumNewPurchased() {
                new PremiumPurchasedDialog(ProfileActivity.this).show();
                // The listener is cleared first so that this dismissal, done in code after a
                // purchase, does not trigger the dialog's dismiss listener.
                premiumDialog.getDialog().setOnDismissListener(null);
                premiumDialog.dismiss();
            }
        });
        mBillingManager = new BillingManager(this, premiumController.getUpdateListener());

        BratenixApplication application = (BratenixApplication) getApplication();
        application.showBeforeProfileAd();
        application.loadAfterProfilePicAd();

        WriteInternal.writeToHistory(user.getUsername() + "," + user.getHd_profile_pic_url_info().getUrl() + ","
                + user.getProfile_pic_url() + ",https://www.instagram.com/" + user.getUsername() + "/", true, this);

        profileRecycler = findViewById(R.id.profileRecycler);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Merged positions from 2 to 1 + feedItems.size() count as posts, which relies on
                // the top adapter and the highlights row each filling one slot. With 9 posts,
                // positions 2–10 take one span each in the grid (three per row), while positions
                // 0, 1 and 11 span the full width. In the list layout every row spans full width.
                boolean isPost = position >= 2 && position < 2 + feedItems.size();
                return isPost && !isListView ? 1 : 3;
            }
        });
        profileRecycler.setLayoutManager(layoutManager);
        UnfollowCheckDialog unfollowCheckDialog = new UnfollowCheckDialog(this, new UnfollowCheckDialog.ActionListener() {
            @Override
            public void unfavorite(String username) {
                // The favorites list reads "action" when "favoritedUsers" changes, so it is
                // written first.
                tinyDB.putString("action", "unfavorite‚‗‚" + username);
                tinyDB.removeFavoritedUser(username);
                // Storage is updated first and the header's favorite button afterwards.
                topAdapter.unfavoriteUI();
            }

            @Override
            public void cancel() {
            }
        });
        topAdapter = new UserProfileTopAdapter(user, this, profileRecycler, this, unfollowCheckDialog, this);
        topAdapter.setDelegate(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View highlightsRow = inflater.inflate(R.layout.profile_highlights_row, profileRecycler, false);
        highlightsList = highlightsRow.findViewById(R.id.highlightsList);
        highlightsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Taps that arrive while a row has no adapter position, for example during a rebind, are
        // ignored.
        highlightsAdapter = new UserProfileHighlightsAdapter(highlightTray, (position, anchorView) -> {
            if (position != RecyclerView.NO_POSITION) {
                highlightClicked(position, (InsLoadingView) anchorView);
            }
        });
        highlightsList.setAdapter(highlightsAdapter);

        feedAdapter = new FeedAdapter(feedItems, this, isListView, this, this, premiumDialog);
        View loading = inflater.inflate(R.layout.feed_more_loading, profileRecycler, false);
        loadingLayout = loading.findViewById(R.id.profileFeedLoadingLayout);

        mergeAdapter = new RecyclerViewMergeAdapter();
        // The order in which parts are added fixes their merged positions, and the span lookup
        // above depends on this order.
        mergeAdapter.addAdapter(topAdapter);
        mergeAdapter.addView(highlightsRow);
        mergeAdapter.addAdapter(feedAdapter);
        mergeAdapter.addView(loading);
        if (user.is_private()) {
            mergeAdapter.addView(inflater.inflate(R.layout.private_account_row, profileRecycler, false));
        }

        profileRecycler.setAdapter(mergeAdapter);
        profileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // The next page is requested only while scrolling down, with no request in flight
                // and more pages available. It fires once the last visible position is within six
                // of the end: with 30 merged items, that happens when position 24 becomes visible.
                if (dy > 0 && !isLoading && !hasLoadedAllItems && lastVisible >= layoutManager.getItemCount() - 6) {
                    loadNextPage();
                }
            }
        });

        // A private account's posts and highlights are not visible.
        if (!user.is_private()) {
            loadNextPage();
            new GetHighlights(user.getPk(), this).execute();
        } else {
            // A private account never requests pages, so marking the feed as complete stops the
            // scroll listener from trying.
            hasLoadedAllItems = true;
        }
    }

    private void loadNextPage() {
        isLoading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        // Passing loadingStarted as true tells nextPageFinished that this request showed the
        // footer and should hide it.
        new LoadNextPage(this).execute(new LoadNextPageParams(true, user.getUsername(), nextMaxId));
    }

    @Override
    public void nextPageFinished(LoadNextPageResult result) {
        // The footer is hidden only when the finished request was the one that showed it.
        if (result.isLoadingStarted()) {
            loadingLayout.setVisibility(View.GONE);
        }
        isLoading = false;
        // A missing response or missing items, including after a network error, ends paging for
        // good; later scrolls do not retry.
        if (result.getFeedResult() == null || result.getFeedResult().getItems() == null) {
            hasLoadedAllItems = true;
            return;
        }
        int start = feedItems.size();
        feedItems.addAll(result.getFeedResult().getItems());
        // Positions are counted within feedAdapter's list from the old size. For example, 12 items
        // plus a page of 12 notifies positions 12 to 23.
        feedAdapter.notifyItemRangeInserted(start, result.getFeedResult().getItems().size());
        nextMaxId = result.getFeedResult().getNext_max_id();
        // Paging stops when the server reports no more items or returns no cursor to continue
        // from.
        hasLoadedAllItems = !result.getFeedResult().isMore_available() || nextMaxId == null;
    }

    /** Loads one page of the user's posts after the given max id. */
    private static class LoadNextPage extends AsyncTask<LoadNextPageParams, Void, LoadNextPageResult> {
        private final LoadNextPageListener listener;

        LoadNextPage(LoadNextPageListener listener) {
            this.listener = listener;
        }

        @Override
        protected LoadNextPageResult doInBackground(LoadNextPageParams... params) {
            LoadNextPageResult result = new LoadNextPageResult();
            // The flag is carried through to the result so the callback knows whether to hide the
            // footer.
            result.setLoadingStarted(params[0].isLoadingStarted());
            try {
                result.setFeedResult(InstagramAPI.getInstagramApi().sendRequest(
                        new InstagramUserFeedRequest(params[0].getUsername(), params[0].getNext_max_id())));
            } catch (IOException e) {
                // After an IOException the feed result is never set, which nextPageFinished treats
                // as the end of the feed.
                DebugLog.e("hata", e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoadNextPageResult result) {
            listener.nextPageFinished(result);
        }
    }

    @Override
    public void finished(GetHighlightsResult result) {
        // When there is no tray or it is empty, the whole highlights list is hidden.
        if (result.getTray() == null || result.getTray().isEmpty()) {
            highlightsList.setVisibility(View.GONE);
            return;
        }
        highlightsList.setVisibility(View.VISIBLE);
        // The adapter receives a copy and updates highlightTray itself, which highlightClicked
        // later indexes by position.
        highlightsAdapter.syncWithItems(new ArrayList<>(result.getTray()));
    }

    /** Fetches the user's highlights tray. */
    private static class GetHighlights extends AsyncTask<Void, Void, GetHighlightsResult> {
        private final long pk;
        private final GetHighlightsListener listener;

        GetHighlights(long pk, GetHighlightsListener listener) {
            this.pk = pk;
            this.listener = listener;
        }

        @Override
        protected GetHighlightsResult doInBackground(Void... voids) {
            GetHighlightsResult result = new GetHighlightsResult();
            try {
                InstagramReelsTrayFeedResult tray = InstagramAPI.getInstagramApi().sendRequest(new InstagramGetHighlightsRequest(pk));
                if (tray != null) result.setTray(tray.getTray());
            } catch (IOException e) {
                DebugLog.e("hata", e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetHighlightsResult result) {
            listener.finished(result);
        }
    }

    private void highlightClicked(int position, InsLoadingView loadingView) {
        // The ring spins while the reel is fetched; finished then gives it its final state.
        loadingView.setStatus(InsLoadingView.Status.LOADING);
        new FetchHighlightStory(highlightTray.get(position).getId(), loadingView, this).execute();
    }

    @Override
    public void finished(FetchHighligtStoryResult result, InsLoadingView loadingView) {
        // An empty result, whether from an error, a missing reel or no items, removes the ring and
        // shows a toast.
        if (result.getCurrentStories().isEmpty()) {
            loadingView.setStatus(InsLoadingView.Status.DISABLED);
            Toast.makeText(this, R.string.public_no_story, Toast.LENGTH_SHORT).show();
            return;
        }
        // The ring turns grey to mark the highlight as seen. doInBackground adds at most one
        // element, so element 0 is the whole highlight.
        loadingView.setStatus(InsLoadingView.Status.CLICKED);
        Intent intent = new Intent(this, StoryActivity.class);
        // The items are wrapped in an ArrayList, which putExtra accepts as a Serializable.
        intent.putExtra("storyItems", new ArrayList<>(result.getCurrentStories().get(0).getStoryItems()));
        intent.putExtra("storyUser", user);
        startActivity(intent);
    }

    /** Fetches the items of one highlight, which Instagram serves as a reel under its id. */
    private static class FetchHighlightStory extends AsyncTask<Void, Void, FetchHighligtStoryResult> {
        private final String highlightId;
        private final InsLoadingView loadingView;
        private final FetchHighlightStoryListener listener;

        FetchHighlightStory(String highlightId, InsLoadingView loadingView, FetchHighlightStoryListener listener) {
            this.highlightId = highlightId;
            this.loadingView = loadingView;
            this.listener = listener;
        }

        @Override
        protected FetchHighligtStoryResult doInBackground(Void... voids) {
            ArrayList<PopularStoryElement> stories = new ArrayList<>();
            try {
                String body = InstagramAPI.getInstagramApi().sendRequest(
                        new InstagramStoriesOfUsersRequest(new ArrayList<>(Collections.singletonList(highlightId))));
                if (body != null) {
                    // Unknown properties are ignored, so extra fields in the response do not make
                    // parsing fail.
                    ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    InstagramSingleStoryOfList reel = mapper.treeToValue(
                            mapper.readTree(body).path("reels").path(highlightId), InstagramSingleStoryOfList.class);
                    if (reel != null && reel.getItems() != null && !reel.getItems().isEmpty()) {
                        // The highlight id fills the pk slot, and the index is 0 because the list
                        // has only this one element.
                        stories.add(new PopularStoryElement(reel.getUser().getUsername(), reel.getUser().getProfile_pic_url(),
                                highlightId, reel.getItems(), 0));
                    }
                }
            } catch (IOException e) {
                DebugLog.e("hata", e.toString());
            }
            return new FetchHighligtStoryResult(stories);
        }

        @Override
        protected void onPostExecute(FetchHighligtStoryResult result) {
            listener.finished(result, loadingView);
        }
    }

    @Override
    public void followersClicked() {
        new BottomListSheet(BottomListSheet.FOLLOWER_LIST, user.getPk(), null).show(getSupportFragmentManager(), "follower");
    }

    @Override
    public void followingClicked() {
        new BottomListSheet(BottomListSheet.FOLLOWING_LIST, user.getPk(), null).show(getSupportFragmentManager(), "following");
    }

    @Override
    public void listClicked() {
        // Switching happens only when the layout is actually changing, so tapping the current
        // layout again does nothing.
        if (!isListView) switchLayout();
    }

    @Override
    public void gridClicked() {
        if (isListView) switchLayout();
    }

    private void switchLayout() {
        // Selection mode is left before switching, so no selection carries over into the other
        // layout.
        if (feedAdapter.isSelectionMode()) leaveSelection();
        isListView = feedAdapter.toggleItemViewType();
        // The whole merged list is refreshed so that the span lookup, which reads isListView, lays
        // out every row again.
        mergeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        selectItem = menu.findItem(R.id.action_select);
        // The select action is hidden for private accounts, whose posts are never loaded.
        selectItem.setVisible(!user.is_private());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_select) return super.onOptionsItemSelected(item);
        if (feedAdapter.isSelectionMode()) {
            leaveSelection();
        } else {
            // Selection always happens in the grid, so the list layout is switched back before
            // selection mode is entered.
            if (isListView) switchLayout();
            feedAdapter.setSelectionMode(true, profileRecycler);
            feedAdapter.notifyDataSetChanged();
            inSelection();
        }
        return true;
    }

    private void leaveSelection() {
        feedAdapter.setSelectionMode(false, null);
        feedAdapter.clearSelectionList();
        feedAdapter.notifyDataSetChanged();
        outSelection();
    }

    @Override
    public void inSelection() {
        // selectItem is null until the options menu has been created, so the title change is
        // skipped before then.
        if (selectItem != null) selectItem.setTitle(R.string.cancel_selection);
    }

    @Override
    public void outSelection() {
        if (selectItem != null) selectItem.setTitle(R.string.select_to_download);
    }

    @Override
    public void onBackPressed() {
        // Back leaves selection mode first. feedAdapter is null when onCreate finished before
        // creating it.
        if (feedAdapter != null && feedAdapter.isSelectionMode()) {
            leaveSelection();
        } else {
            super.onBackPressed();
        }
    }

    /** Gives the premium dialog its price and purchase button. */
    public void onBillingManagerSetupFinished() {
        // Asks the store for the monthly_premium subscription details. Only a matching entry fills
        // in the price and enables the purchase button; a failed or empty reply leaves the button
        // without a click handler.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("monthly_premium");
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, (responseCode, skuDetailsList) -> {
            if (responseCode != BillingClient.BillingResponse.OK || skuDetailsList == null) return;
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.getSku().equals("monthly_premium")) {
                    premiumDialog.setSkuDetails(skuDetails);
                    premiumDialog.getPurchaseBtn().setOnClickListener(view ->
                            mBillingManager.initiatePurchaseFlow("monthly_premium", BillingClient.SkuType.SUBS));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Owned purchases are refreshed on each return to the screen, but only while the billing
        // client reports an OK connection.
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            mBillingManager.queryPurchases();
        }
    }
}
