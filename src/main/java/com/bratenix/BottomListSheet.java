/*
 * Shows a bottom sheet with a paged list of user summaries: the followers or followings of the
 * user with id pk, or the likers of a media item. onViewCreated sets up the RecyclerView and asks
 * for the first page. fetchList then runs a GetFollowList task off the main thread, whose
 * onPostExecute passes a GetFollowListResult, or null on failure, back to finished through
 * FollowListFetchListener. finished appends the users and keeps next_max_id as the cursor for the
 * next page. Scrolling near the end adds a null placeholder row and fetches again; isLoading
 * blocks overlapping loads, and hasLoadedAllItems stops paging once no cursor comes back.
 */
package com.bratenix;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.api.requests.InstagramGetMediaLikersRequest;
import com.bratenix.api.requests.InstagramGetUserFollowersRequest;
import com.bratenix.api.requests.InstagramGetUserFollowingRequest;
import com.bratenix.api.requests.payload.InstagramGetMediaLikersResult;
import com.bratenix.api.requests.payload.InstagramGetUserFollowersResult;
import com.bratenix.api.requests.payload.InstagramUserSummary;
import com.bratenix.api.requests.payload.StatusResult;

import java.io.IOException;
import java.util.ArrayList;

public class BottomListSheet extends RoundedBottomSheetDialogFragment implements FollowListFetchListener {

    /**
     * Values of type; each one picks both the request that is sent and which arguments are read.
     */
    static final int FOLLOWER_LIST = 0;
    static final int FOLLOWING_LIST = 1;
    static final int LIKER_LIST = 2;

    private int type;
    private long pk;
    private String mediaId;

    private RecyclerView listView;

    private LinearLayout progressLayout;

    private ArrayList<InstagramUserSummary> list;
    private FollowListAdapter adapter;

    private LinearLayoutManager layoutManager;
    /**
     * Paging cursor sent with follower and following requests. It is empty for the first page and
     * is then replaced by each cursor the server returns.
     */
    private String next_max_id = "";

    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;

    private int lastItem;

    /**
     * The scroll listener sets this before it asks for a page, and finished clears it, so at most
     * one scroll-triggered request is in flight.
     */
    private boolean isLoading = false;
    private boolean hasLoadedAllItems = false;
    private Runnable loadMoreRunnable;


    /**
     * The system recreates the sheet with this after a configuration change such as a rotation;
     * the list it shows comes from its arguments.
     */
    public BottomListSheet() {
    }

    /**
     * pk is read only for the two follow lists and m_id only for the liker list. Both go into the
     * arguments, so a recreated sheet asks for the same list.
     */
    BottomListSheet(int type, long pk, String m_id) {
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putLong("pk", pk);
        arguments.putString("mediaId", m_id);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.type = getArguments().getInt("type");
        this.pk = getArguments().getLong("pk");
        this.mediaId = getArguments().getString("mediaId");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on the superclass building a MyBottomSheetDialog; any other type throws
        // ClassCastException here.
        MyBottomSheetDialog dialog = (MyBottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_bottom_followlist, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = new ArrayList<>();
        // The adapter and the sheet share this one list, so each change made to it below must be
        // followed by the matching notify call. A tap fetches the tapped user by username.
        adapter = new FollowListAdapter(list, (view12, position) -> new Utils.FetchUser(getContext(), list.get(position).getUsername()).execute());
        listView = view.findViewById(R.id.list);
        progressLayout = view.findViewById(R.id.progressLayout);

        layoutManager = new LinearLayoutManager(getContext());
        // The null row is the placeholder that finished removes before it appends the new page.
        loadMoreRunnable = () -> {
            list.add(null);
            adapter.notifyItemInserted(list.size() - 1);
            fetchList();
        };

        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new SpaceItemDecoration(10, 25));
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Position one past the last visible row. Example: 8 rows visible from position 35
                // gives 43; with 50 items, 43 >= 50 - 10, so the next page loads.
                lastItem = visibleItemCount + pastVisibleItems;

                // Only downward scrolls (dy > 0) can trigger a load.
                if (dy > 0 && !isLoading && !hasLoadedAllItems) {
                    int lastItemScrollThreshold = 10;
                    if (lastItem >= totalItemCount - lastItemScrollThreshold) {
                        isLoading = true;
                        // Posted rather than run at once, so the adapter is not changed from
                        // inside the scroll callback.
                        recyclerView.post(loadMoreRunnable);
                    }
                }
            }
        });
        // First page; when it returns, finished hides the progress layout and shows the list.
        fetchList();
    }

    private void fetchList() {
        GetFollowListParams getFollowListParams = new GetFollowListParams();
        if (type == FOLLOWER_LIST) {
            getFollowListParams.setPk(pk);
            getFollowListParams.setNext_max_id(next_max_id);
        } else if (type == FOLLOWING_LIST) {
            getFollowListParams.setPk(pk);
            getFollowListParams.setNext_max_id(next_max_id);
        } else if (type == LIKER_LIST) {
            // The liker request takes only the media id; no cursor is sent.
            getFollowListParams.setMediaId(mediaId);
        }
        // The task calls finished on the main thread once the request ends.
        new GetFollowList(type, this).execute(getFollowListParams);
    }

    @Override
    public void finished(GetFollowListResult result) {
        // Keeps the previous cursor when none comes back or the request failed (null result). A
        // null cursor instead marks the end of the list, below.
        if (result != null && result.getNext_max_id() != null) {
            next_max_id = result.getNext_max_id();
        }

        // drop the loading placeholder row
        if (!list.isEmpty()) {
            if (list.get(list.size() - 1) == null) {
                list.remove(list.size() - 1);
                // After the removal, list.size() equals the index the placeholder had.
                adapter.notifyItemRemoved(list.size());
            }
        }
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (result == null) {
            // A failed request adds no rows; the next scroll asks for the same page again.
            isLoading = false;
            return;
        }
        // Example: with 20 users shown and 50 arriving, start is 20 and end is 70, so 50 rows are
        // reported as inserted from position 20.
        int start = list.size();
        int end = result.getUsers().size() + start;
        list.addAll(result.getUsers());
        adapter.notifyItemRangeInserted(start, end - start);
        isLoading = false;
        // onPostExecute builds liker results without a cursor, so the liker list stops after its
        // first page.
        if (result.getNext_max_id() == null) {
            hasLoadedAllItems = true;
        }
    }

    /**
     * Static, so it keeps no hidden reference to the sheet; results reach the sheet only through
     * listener.
     */
    private static class GetFollowList extends AsyncTask<GetFollowListParams, Void, StatusResult> {

        private int type;
        private FollowListFetchListener listener;

        GetFollowList(int type, FollowListFetchListener listener) {
            this.type = type;
            this.listener = listener;
        }

        @Override
        protected StatusResult doInBackground(GetFollowListParams... getFollowListParams) {
            // Returns null when no API instance exists, when the request throws IOException, or
            // when the type is unknown. The listener is then told of the failure with null.
            if (InstagramAPI.getInstagramApi() == null) return null;
            try {

                // Only the first params object is read.
                if (type == BottomListSheet.FOLLOWER_LIST) {
                    long pk = getFollowListParams[0].getPk();
                    String next_max_id = getFollowListParams[0].getNext_max_id();
                    return InstagramAPI.getInstagramApi().sendRequest(new InstagramGetUserFollowersRequest(pk, next_max_id));
                } else if (type == BottomListSheet.FOLLOWING_LIST) {
                    long pk = getFollowListParams[0].getPk();
                    String next_max_id = getFollowListParams[0].getNext_max_id();
                    return InstagramAPI.getInstagramApi().sendRequest(new InstagramGetUserFollowingRequest(pk, next_max_id));
                } else if (type == BottomListSheet.LIKER_LIST) {
                    String m_id = getFollowListParams[0].getMediaId();
                    return InstagramAPI.getInstagramApi().sendRequest(new InstagramGetMediaLikersRequest(m_id));
                }

            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(StatusResult result) {
            // Runs on the main thread, so finished may touch views directly.
            if (result != null) {
                GetFollowListResult get_result = new GetFollowListResult();
                // Follower results carry a cursor and users; liker results carry only users.
                if (result instanceof InstagramGetUserFollowersResult) {
                    InstagramGetUserFollowersResult r = (InstagramGetUserFollowersResult) result;
                    get_result.setNext_max_id(r.getNext_max_id());
                    get_result.setUsers(r.getUsers());
                } else if (result instanceof InstagramGetMediaLikersResult) {
                    InstagramGetMediaLikersResult r = (InstagramGetMediaLikersResult) result;
                    get_result.setUsers(r.getUsers());
                }

                listener.finished(get_result);
            } else {
                listener.finished(null);
            }
        }
    }
}
