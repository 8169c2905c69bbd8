/*
 * Shows a hashtag's posts in a three-column grid and pages through them. loadNextPage marks a load
 * in progress, shows the spinner and starts an ExploreTag task with the cursor kept from the
 * previous page. The task calls processFinish on the main thread, which appends the new edges,
 * tells the adapter about the inserted range and stores the next cursor. Scrolling down near the
 * end asks for another page, and isLoading and hasLoadedAllItems keep requests from overlapping or
 * going past the last page.
 */
package com.bratenix;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.api.requests.InstagramExploreTagRequest;
import com.bratenix.api.requests.payload.InstagramExploreTagResult;
import com.bratenix.api.requests.payload.InstagramMediaEdge;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A hashtag's posts as a grid of tiles, a page at a time; a tile opens its post. The tag comes in
 * the extra "tag", without its '#'.
 */
public class TagDetailActivity extends AppCompatActivity implements ExploreTagResponse {

    private String tag;
    /**
     * This is the same list the adapter displays; it is only appended to, so the inserted-range
     * notifications match its contents.
     */
    private final ArrayList<InstagramMediaEdge> edges = new ArrayList<>();
    private HashtagFeedAdapter adapter;
    private View loadingLayout;
    /**
     * End cursor of the last page received; it stays null until the first page arrives.
     */
    private String maxId;
    private boolean isLoading = false;
    private boolean hasLoadedAllItems = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_detail);
        // String.valueOf turns a missing extra into the text "null" instead of throwing.
        tag = String.valueOf(getIntent().getCharSequenceExtra("tag"));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("#" + tag);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        loadingLayout = findViewById(R.id.tagLoadingLayout);
        adapter = new HashtagFeedAdapter(edges);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        RecyclerView tagRecycler = findViewById(R.id.tagRecycler);
        tagRecycler.setLayoutManager(layoutManager);
        tagRecycler.setAdapter(adapter);
        tagRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads when scrolling down and the last visible tile is within six of the end;
                // with 24 edges, reaching position 18 or later triggers it.
                if (dy > 0 && !isLoading && !hasLoadedAllItems
                        && layoutManager.findLastVisibleItemPosition() >= edges.size() - 6) {
                    loadNextPage();
                }
            }
        });
        // The first page is requested right away, since the scroll listener only fires after the
        // user scrolls.
        loadNextPage();
    }

    private void loadNextPage() {
        // The flag is set before the task starts, so scroll events during the request don't start
        // a second one.
        isLoading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        new ExploreTag(tag, maxId, this).execute();
    }

    @Override
    public void processFinish(InstagramExploreTagResult output) {
        isLoading = false;
        loadingLayout.setVisibility(View.GONE);
        // A failed request, which the task turns into null, or a reply without a hashtag stops
        // paging for good.
        if (output == null || output.getGraphql() == null || output.getGraphql().getHashtag() == null) {
            hasLoadedAllItems = true;
            return;
        }
        InstagramExploreTagResult.Media media = output.getGraphql().getHashtag().getEdge_hashtag_to_media();
        // The start index is read before appending, so the notification covers only the new tiles;
        // 24 old edges plus 12 new ones give an insert at 24 with count 12.
        int start = edges.size();
        edges.addAll(media.getEdges());
        adapter.notifyItemRangeInserted(start, media.getEdges().size());
        // The cursor is passed to the next request, and a false has_next_page stops further loads.
        maxId = media.getPage_info().getEnd_cursor();
        hasLoadedAllItems = !media.getPage_info().isHas_next_page();
    }

    /** Loads one page of a hashtag's posts, off the main thread. */
    private static class ExploreTag extends AsyncTask<Void, Void, InstagramExploreTagResult> {
        private final String tag;
        private final String maxId;
        private final ExploreTagResponse response;

        ExploreTag(String tag, String maxId, ExploreTagResponse response) {
            this.tag = tag;
            this.maxId = maxId;
            this.response = response;
        }

        /**
         * Runs on a worker thread; an IOException becomes null, which processFinish reads as the
         * end of the feed.
         */
        @Override
        protected InstagramExploreTagResult doInBackground(Void... voids) {
            try {
                return InstagramAPI.getInstagramApi().sendRequest(new InstagramExploreTagRequest(tag, maxId));
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(InstagramExploreTagResult result) {
            // onPostExecute runs on the main thread, so processFinish may change views.
            response.processFinish(result);
        }
    }
}
