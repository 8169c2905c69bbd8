/*
 * Shows the user's saved favorites in a paged list, fetching current stories for each page of up
 * to 20 and optionally mixing in native ads. onCreate reads the stored favorites and builds the
 * adapter with its click handling. onViewCreated wires the recycler, the story listener, the
 * scroll trigger and a preference listener, then requests the first page. Each page goes through
 * loadNewFavoritedPage, runs FetchStories off the main thread, and comes back through
 * storiesListener, which replaces the placeholder row with real rows. The users, loadedUsers and
 * loadedUserCount fields are shared by these paths, and the preference listener also edits them
 * when the stored favorites change.
 */
package com.bratenix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.bratenix.api.requests.InstagramStoriesOfUsersRequest;
import com.bratenix.api.requests.payload.InstagramReel;
import com.bratenix.api.requests.payload.InstagramSingleStoryOfList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class FavoritesFragment extends Fragment {

    /**
     * Set visible on view creation when there are no favorites and after the last one is removed;
     * hidden when one is added.
     */
    private LinearLayout noFavoritedLayout;
    private TinyDB tinyDB;
    private RecyclerView favoritesRecycler;
    private FavoritesAdapter favoritesAdapter;
    private FetchStoriesListener storiesListener;
    private LinearLayoutManager linearLayoutManager;
    private UnfollowCheckDialog unfollowCheckDialog;
    private MoPubRecyclerAdapter moPubAdapter;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    /**
     * Full favorites list read from TinyDB; the preference listener keeps it in step with the
     * store and inserts new favorites at index 0.
     */
    private List<FavoritedUser> users;
    /**
     * Rows the adapter displays: the first loadedUserCount entries of users, plus one trailing
     * null placeholder while a page is being fetched.
     */
    private List<FavoritedUser> loadedUsers;
    /**
     * Number of real users in loadedUsers, which is also the index in users where the next page
     * starts.
     */
    private int loadedUserCount = 0;

    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private int lastItem;
    /**
     * True from the moment a page is requested until storiesListener handles its result, so
     * scrolling cannot queue a second page meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set once loadNewFavoritedPage finds no users left; it stops the scroll listener from
     * requesting more.
     */
    private boolean hasLoadedAllItems = false;
    private Handler handler;
    private Runnable loadMoreRunnable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tinyDB = new TinyDB(getContext());
        handler = new Handler();
        loadMoreRunnable = this::loadNewFavoritedPage;
        users = tinyDB.getFavoritedList();
        loadedUsers = new ArrayList<>();

        // A non-empty list gets its first page requested in onViewCreated, so marking it as
        // loading now keeps the scroll listener from requesting the same page again.
        if (!users.isEmpty()) {
            isLoading = true;
        }

        // The clicked view's type decides the action: a Button opens the unfavorite dialog, the
        // story ring opens stored stories or falls back to fetching the user, and the row body
        // always fetches the user.
        favoritesAdapter = new FavoritesAdapter(loadedUsers, (v, position) -> {
            // With ads, recycler positions include ad rows, so the MoPub adapter maps a position
            // back to an index in loadedUsers; if one ad row precedes it, recycler row 3 is index
            // 2.
            int adapterPosition = moPubAdapter != null ? moPubAdapter.getOriginalPosition(position) : position;
            FavoritedUser user = loadedUsers.get(adapterPosition);
            if (v instanceof Button) {
                unfollowCheckDialog.show(user.getUsername(), user.getProfilePicUrl());
            } else if (v instanceof InsLoadingView) {
                InsLoadingView insLoadingView = (InsLoadingView) v;
                // Stories attached by storiesListener are opened directly; users without them go
                // through Utils.FetchUser instead.
                if (user.isHasStory() && user.getStories() != null) {
                    // The first tap shows a loading state for one second before opening the
                    // stories and marking the ring CLICKED; later taps open them at once.
                    if (insLoadingView.getStatus() != InsLoadingView.Status.CLICKED) {
                        insLoadingView.setStatus(InsLoadingView.Status.LOADING);
                        handler.postDelayed(() -> {                 // favoriye tıklayınca çağrılıyor
                            ArrayList<InstagramReel> stillPresentStories = new ArrayList<>();
                            InstagramReel userStory = new InstagramReel();
                            userStory.setItems(user.getStories().getStoryItems());
                            // Stories are attached only from FetchStories results, which are built
                            // only when the items list is non-empty, so get(0) finds an element.
                            userStory.setUser(user.getStories().getStoryItems().get(0).getUser());
                            stillPresentStories.add(userStory);
                            Intent storiesIntent = new Intent(getContext(), StoriesActivity.class);
                            storiesIntent.putExtra("storyFeedResults", new StoryReelPackage(stillPresentStories));
                            storiesIntent.putExtra("startPosition", 0);
                            startActivity(storiesIntent);
                            insLoadingView.setStatus(InsLoadingView.Status.CLICKED);
                        }, 1000);
                    } else {
                        ArrayList<InstagramReel> stillPresentStories = new ArrayList<>();
                        InstagramReel userStory = new InstagramReel();
                        userStory.setItems(user.getStories().getStoryItems());
                        userStory.setUser(user.getStories().getStoryItems().get(0).getUser());
                        stillPresentStories.add(userStory);
                        Intent storiesIntent = new Intent(getContext(), StoriesActivity.class);
                        storiesIntent.putExtra("storyFeedResults", new StoryReelPackage(stillPresentStories));
                        storiesIntent.putExtra("startPosition", 0);
                        startActivity(storiesIntent);
                    }
                } else {
                    new Utils.FetchUser(getContext(), user.getUsername()).execute();
                }
            } else if (v instanceof RelativeLayout) {
                new Utils.FetchUser(getContext(), user.getUsername()).execute();
            }
        });
    }

    /**
     * Appends a null placeholder row, copies the next slice of users starting at loadedUserCount
     * and hands it to FetchStories; storiesListener later removes the placeholder and adds the
     * rows. With nothing left it only marks the list complete, so an empty favorites list never
     * starts a fetch.
     */
    private void loadNewFavoritedPage() {
        if (loadedUserCount < users.size()) {
            // placeholder row shown while the page is loading
            loadedUsers.add(null);
            favoritesAdapter.notifyItemInserted(loadedUsers.size() - 1);
            // Page size is 20 unless fewer remain: with 45 favorites and 40 loaded, 40 + 20
            // exceeds 45, so the page takes 45 - 40 = 5.
            int nextLoadSize = loadedUserCount + 20 <= users.size() ? 20 : users.size() - loadedUserCount;
            // A copy, since favorites may be added or removed while the page is fetched.
            List<FavoritedUser> subList = new ArrayList<>(users.subList(loadedUserCount, loadedUserCount + nextLoadSize));
            FetchStoriesParams params = new FetchStoriesParams(subList, nextLoadSize);
            new FetchStories(storiesListener).execute(params);
        } else {
            hasLoadedAllItems = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    /**
     * Attaches the MoPub wrapper to the recycler only after asking it to load ads. It can be
     * called later through the application listener, so it checks that both the wrapper and the
     * recycler exist.
     */
    private void loadNativeAds() {
        if (moPubAdapter != null && favoritesRecycler != null) {
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.SPONSORED);
            RequestParameters requestParameters =
                    new RequestParameters.Builder().desiredAssets(desiredAssets).build();
            moPubAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID", requestParameters);
            favoritesRecycler.setAdapter(moPubAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (moPubAdapter != null) {
            moPubAdapter.destroy();
        }
        // So are the stories that a tapped ring would open, and the favorites listener.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onViewCreated, so the listener no longer touches this
        // view's layout and recycler.
        tinyDB.getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noFavoritedLayout = view.findViewById(R.id.noFavoritedLayout);
        if (users.isEmpty()) {
            noFavoritedLayout.setVisibility(View.VISIBLE);
        }
        unfollowCheckDialog = new UnfollowCheckDialog(getContext(), new UnfollowCheckDialog.ActionListener() {
            @Override
            public void unfavorite(String username) {
                // The action is stored before the favorite is removed, so it is already in place
                // when the preference listener reacts to the favoritedUsers change; the username
                // follows the same separator the listener splits on.
                tinyDB.putString("action", "unfavorite‚‗‚" + username);
                tinyDB.removeFavoritedUser(username);
            }

            @Override
            public void cancel() {

            }
        });
        linearLayoutManager = new LinearLayoutManager(getContext());
        favoritesRecycler = view.findViewById(R.id.favoritesRecycler);
        favoritesRecycler.setLayoutManager(linearLayoutManager);
        favoritesRecycler.addItemDecoration(new SpaceItemDecoration(10, 20));

        // When ads are shown, the recycler gets its adapter only inside loadNativeAds, so if MoPub
        // is not ready yet no rows are attached until the application calls the listener set
        // below.
        if (getActivity() != null && ((BratenixApplication) getActivity().getApplication()).shouldShowAd()) {
            moPubAdapter = new MoPubRecyclerAdapter(getActivity(), favoritesAdapter);
            MoPubStaticNativeAdRenderer nativeAdRenderer = new MoPubStaticNativeAdRenderer(
                    new ViewBinder.Builder(R.layout.native_ad_favorite_item)
                            .titleId(R.id.native_title)
                            .textId(R.id.native_text)
                            .iconImageId(R.id.native_icon_image)
                            .callToActionId(R.id.native_cta)
                            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                            .sponsoredTextId(R.id.native_sponsored_text_view)
                            .build());
            moPubAdapter.registerAdRenderer(nativeAdRenderer);
            if (((BratenixApplication) getActivity().getApplication()).isMoPubReady()) {
                loadNativeAds();
            } else {
                ((BratenixApplication) getActivity().getApplication()).setListener(this::loadNativeAds);
            }
        } else {
            favoritesRecycler.setAdapter(favoritesAdapter);
        }

        // Runs on the main thread with a finished page: drops the trailing placeholder, appends
        // the page's users, marks those with current stories, announces the inserted range and
        // frees the scroll trigger.
        storiesListener = result -> {
            if (result == null) {
                return;
            }

            DebugLog.i("FavoritesFragment", "sonuç geldi");
            // The placeholder is always the last row, since each request appends exactly one,
            // favorites added meanwhile go to index 0, and this is the only place it is removed.
            loadedUsers.remove(loadedUsers.size() - 1);
            favoritesAdapter.notifyItemRemoved(loadedUsers.size());
            loadedUsers.addAll(result.getSubList());

            DebugLog.i("FavoritesFragment", result.getSubList().size() + " adet favori gösterildi");

            if (result.getCurrentStories() != null) {
                DebugLog.i("FavoritesFragment", "currentStories (" + result.getCurrentStories().size() + ") -> " + result.getCurrentStories());
                for (PopularStoryElement story : result.getCurrentStories()) {
                    // Only the rows just added are searched; with 40 rows after adding a page of
                    // 20, i runs from 20 to 39.
                    for (int i = loadedUsers.size() - result.getNextPageSize(); i < loadedUsers.size(); i++) {
                        if (story.getUsername().equals(loadedUsers.get(i).getUsername())) {
                            loadedUsers.get(i).setHasStory(true);
                            loadedUsers.get(i).setStories(story);
                        }
                    }
                }
            }

            // The insert starts at the old end of the real rows, then loadedUserCount moves past
            // the page so the next request starts where this one ended.
            favoritesAdapter.notifyItemRangeInserted(loadedUserCount, result.getNextPageSize());
            loadedUserCount += result.getNextPageSize();
            isLoading = false;
        };

        loadNewFavoritedPage();

        favoritesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                // lastItem is one past the last visible position; a first visible row of 12 with 8
                // children gives 20, which triggers a load when the item count is 30 or less.
                lastItem = visibleItemCount + pastVisibleItems;

                if (dy > 0) {
                    if (!isLoading && !hasLoadedAllItems) {
                        if (lastItem >= totalItemCount - 10) {
                            isLoading = true;
                            // Posted rather than run inline, so the adapter changes in
                            // loadNewFavoritedPage happen after this scroll callback returns.
                            recyclerView.post(loadMoreRunnable);
                        }
                    }
                }
            }
        });

        // Acts only on the favoritedUsers key and reads the companion action value: an action
        // starting with f adds the newest favorite at the top, one starting with u removes the
        // named user, and the default nothing is ignored.
        preferenceChangeListener = (sharedPreferences, key) -> {
            if (key.equals("favoritedUsers")) {
                String action = sharedPreferences.getString("action", "nothing");
                if (!action.equals("nothing")) {
                    ArrayList<FavoritedUser> favoritedList = tinyDB.getFavoritedList();
                    if (action.startsWith("f")) {
                        noFavoritedLayout.setVisibility(View.INVISIBLE);
                        // The new favorite is taken from index 0 of the stored list and added to
                        // both lists; incrementing loadedUserCount keeps the next page's start
                        // index in users aligned.
                        users.add(0, favoritedList.get(0));
                        loadedUsers.add(0, favoritedList.get(0));
                        favoritesAdapter.notifyItemInserted(0);
                        loadedUserCount++;
                        favoritesRecycler.scrollToPosition(0);
                    } else if (action.startsWith("u")) {
                        String unfollowedUsername = action.split("‚‗‚")[1];
                        for (int i = 0; i < users.size(); i++) {
                            FavoritedUser favoritedUser = users.get(i);
                            if (favoritedUser.getUsername().equals(unfollowedUsername)) {
                                users.remove(favoritedUser);
                                // A user not loaded yet has no row. Otherwise loadedUserCount is
                                // kept in step with users, so the next page does not skip a user.
                                if (loadedUsers.remove(favoritedUser)) {
                                    favoritesAdapter.notifyItemRemoved(i);
                                    loadedUserCount--;
                                }
                                break;
                            }
                        }
                        if (users.isEmpty()) {
                            noFavoritedLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        tinyDB.getPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        DebugLog.i("FavoritesFragment", "bulunan favori sayısı = " + users.size());
    }

    /**
     * Being static, it holds no implicit fragment reference; it reaches the fragment only through
     * the listener it is given.
     */
    public static class FetchStories extends AsyncTask<FetchStoriesParams, Void, FetchStoriesResult> {

        FetchStoriesListener fetchListener;

        FetchStories(FetchStoriesListener fetchListener) {
            this.fetchListener = fetchListener;
        }

        @Override
        protected FetchStoriesResult doInBackground(FetchStoriesParams... fetchStoriesParams) {
            // The result always carries the page's users and size, so even an early return lets
            // the listener add the rows; currentStories then stays null and no user is marked as
            // having a story.
            FetchStoriesResult result = new FetchStoriesResult(null, fetchStoriesParams[0].getSubList(), fetchStoriesParams[0].getNextPageSize());
            ArrayList<String> pkList = new ArrayList<>();
            for (FavoritedUser favoritedUser : fetchStoriesParams[0].getSubList()) {
                // Users without a pk are left out of the request but remain in the page.
                if (!TextUtils.isEmpty(favoritedUser.getPk())) {
                    pkList.add(favoritedUser.getPk());
                }
            }

            // All pks go out in one request; the response's reels object is keyed by pk, and a
            // user with no entry there is skipped.
            if (!pkList.isEmpty()) {
                ArrayList<PopularStoryElement> currentStories = new ArrayList<>();
                try {
                    String instagramStoriesStr = InstagramAPI.getInstagramApi().sendRequest(new InstagramStoriesOfUsersRequest(pkList));
                    DebugLog.i("yeni_bilgi", "favorite request result = " + instagramStoriesStr);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JsonParser parser = new JsonParser();

                    if (instagramStoriesStr == null) {
                        return result;
                    }
                    // getAsJsonObject throws IllegalStateException when the element is not an
                    // object; the catch below turns that into an early return.
                    JsonElement storiesElement = parser.parse(instagramStoriesStr.trim());
                    if (storiesElement == null) {
                        return result;
                    }
                    JsonObject storiesObject = storiesElement.getAsJsonObject();
                    if (storiesObject == null) {
                        return result;
                    }
                    JsonElement reelsElement = storiesObject.get("reels");
                    if (reelsElement == null) {
                        return result;
                    }
                    JsonObject reelsObject = reelsElement.getAsJsonObject();
                    if (reelsObject == null) {
                        return result;
                    }
                    for (String pk : pkList) {
                        if (reelsObject.get(pk) == null) {
                            continue;
                        }
                        String singlePkStoryStr = reelsObject.get(pk).toString();
                        DebugLog.i("FavoritesFragment", "singlePkStoryStr of " + pk + " = " + singlePkStoryStr);
                        // Jackson maps each reel onto InstagramSingleStoryOfList, ignoring fields
                        // the class does not declare.
                        InstagramSingleStoryOfList singlePkStory = objectMapper.readValue(singlePkStoryStr, InstagramSingleStoryOfList.class);
                        // Reels without items are skipped; the last constructor argument is the
                        // element's index in currentStories.
                        if (singlePkStory != null && singlePkStory.getItems() != null && singlePkStory.getItems().size() > 0) {
                            currentStories.add(new PopularStoryElement(
                                    singlePkStory.getUser().getUsername(),
                                    singlePkStory.getUser().getProfile_pic_url(),
                                    pk,
                                    singlePkStory.getItems(),
                                    currentStories.size()
                            ));
                        }
                    }
                } catch (IOException | JsonParseException | IllegalStateException e) {
                    // A failed request, or a body that is not the expected JSON object, such as an
                    // error page.
                    return result;
                }
                // Reached only when no early return was taken; the list is empty when no requested
                // user has a reel with items.
                result.setCurrentStories(currentStories);
            }
            return result;
        }

        @Override
        protected void onPostExecute(FetchStoriesResult fetchStoriesResult) {
            // onPostExecute runs on the main thread, so the listener may change the adapter
            // directly.
            fetchListener.finished(fetchStoriesResult);
        }
    }
}
