/*
 * Shows the stored history entries in a RecyclerView that switches between a one-column list and a
 * three-column grid, loading entries page by page as the user scrolls. Every entry is read once
 * into allHistoryUsers, while historyUsers holds the loaded prefix that backs HistoryAdapter, with
 * lastLoadedItemIndex counting how many are loaded. A merged adapter puts a header with the list
 * and grid buttons before the entries and a loading row after them. Reaching the end of the list
 * posts getNextPage on the main thread, and delete and insert callbacks from the adapter and from
 * WriteInternal keep both lists and the count in step.
 */
package com.bratenix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements View.OnClickListener {

    private HistoryAdapter mAdapter;
    private RecyclerViewMergeAdapter mergeAdapter;

    private RecyclerView listHistory;
    private ImageView goUpImage;
    private ImageView viewList;
    private ImageView viewGrid;
    private LinearLayout loadingLinearLayout;
    private LinearLayout noHistoryLayout;

    /**
     * allHistoryUsers holds every stored entry and historyUsers its first lastLoadedItemIndex
     * entries in the same order, so one position indexes both lists.
     */
    private ArrayList<HistoryUser> historyUsers;
    private ArrayList<HistoryUser> allHistoryUsers;

    private boolean isList;
    private static final int bunchSize = 12;        // must be multiple of 3
    /**
     * Count of entries copied into historyUsers so far; the next page starts at this index of
     * allHistoryUsers.
     */
    private int lastLoadedItemIndex = 0;

    private GridLayoutManager gridLayoutManager;

    /**
     * Scroll metrics from the latest onScrolled call; lastItem also decides whether the go-up
     * button jumps or scrolls smoothly.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    private int lastItem;

    /**
     * isLoading blocks a second page request while one is pending, and hasLoadedAllItems stops
     * further requests once getNextPage finds nothing left.
     */
    private boolean isLoading = false;
    private boolean hasLoadedAllItems = false;

    private Handler handler;
    /**
     * Posted with a delay from the scroll listener, so the loading row is shown before the page is
     * added.
     */
    private Runnable getNextPageCallback = () -> getNextPage(true);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound to the main looper, so the delayed page load runs on the UI thread where the
        // adapter and views may be changed.
        handler = new Handler(Looper.getMainLooper());

        ReadInternal readInternal = new ReadInternal(getActivity());
        allHistoryUsers = readInternal.getHistoryUsers();
        historyUsers = new ArrayList<>();

        // Grid mode is the default unless the arguments ask for a list.
        isList = false;

        Bundle bundle = getArguments();
        if (bundle != null) {
            isList = bundle.getBoolean("isList");
        }

        mAdapter = new HistoryAdapter(getContext(), historyUsers, getActivity(), isList);

        // Loads the first page now without touching loadingLinearLayout, which is not inflated
        // until onCreateView.
        getNextPage(false);

        // The adapter reports a deleted row by its position, and the same index is dropped from
        // allHistoryUsers because the loaded entries are its prefix. If the last loaded row goes
        // while stored entries remain, the next page is loaded so the list does not stay blank.
        mAdapter.setmDelegate(position -> {
            mAdapter.notifyItemRemoved(position);
            allHistoryUsers.remove(position);
            historyUsers.remove(position);
            lastLoadedItemIndex--;

            if(allHistoryUsers.size() == 0) {
                noHistoryLayout.setVisibility(View.VISIBLE);
            } else if(historyUsers.size() == 0) {
                getNextPage(true);
            }
        });

        // The delegate is a static field, so each new fragment replaces the previous one as the
        // receiver of stored-history changes.
        WriteInternal.mDelegate = new WriteInternal.Delegate() {
            @Override
            public void removeItem(int position) {
                allHistoryUsers.remove(position);
                // An entry past the loaded pages is not in the list yet.
                if (position < historyUsers.size()) {
                    mAdapter.notifyItemRemoved(position);
                    historyUsers.remove(position);
                    lastLoadedItemIndex--;
                }
            }

            @Override
            public void addItem(int position, HistoryUser historyUser) {
                if(noHistoryLayout.getVisibility() == View.VISIBLE) {
                    noHistoryLayout.setVisibility(View.INVISIBLE);
                }
                // New entries go to the front of both lists whatever position is passed, and the
                // list scrolls up to show them; the count grows so later pages still start at the
                // right index.
                allHistoryUsers.add(0, historyUser);
                historyUsers.add(0, historyUser);
                mAdapter.notifyItemInserted(0);
                listHistory.smoothScrollToPosition(0);
                lastLoadedItemIndex++;
            }

            @Override
            public void removeAll() {
                // Notifies with the old size before clearing, because that size gives the removed
                // range.
                mAdapter.notifyItemRangeRemoved(0, historyUsers.size());
                allHistoryUsers.clear();
                historyUsers.clear();
                lastLoadedItemIndex = 0;

                // noHistoryLayout is still null if this runs before onCreateView.
                if(noHistoryLayout != null) {
                    noHistoryLayout.setVisibility(View.VISIBLE);
                }
            }
        };

        // One span in list mode, three in grid mode.
        gridLayoutManager = new GridLayoutManager(getContext(), isList ? 1 : 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Adapter position 0 is the header view and fills the whole row.
                if (position == 0) {
                    return gridLayoutManager.getSpanCount();
                } else {
                    // The last position is the loading row, which fills a whole row only while
                    // visible; every other entry takes one span.
                    if ((loadingLinearLayout.getVisibility() == View.VISIBLE) && (position == (gridLayoutManager.getItemCount() - 1))) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        MyOwnLinearLayoutManager linearLayoutManager = new MyOwnLinearLayoutManager(getActivity());
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        listHistory = view.findViewById(R.id.listHistory);
        listHistory.setLayoutManager(gridLayoutManager);
        listHistory.setHasFixedSize(true);
        listHistory.setItemViewCacheSize(20);

        View header = inflater.inflate(R.layout.change_history_view, null);

        viewList = header.findViewById(R.id.viewList);
        viewGrid = header.findViewById(R.id.viewGrid);
        goUpImage = view.findViewById(R.id.goUpImage);
        goUpImage.setOnClickListener(this);
        noHistoryLayout = view.findViewById(R.id.noHistoryLayout);

        // An empty history shows the empty-state layout.
        if(allHistoryUsers.isEmpty()) {
            noHistoryLayout.setVisibility(View.VISIBLE);
        }

        // loading item
        View loading = inflater.inflate(R.layout.feed_more_loading, null);
        loadingLinearLayout = loading.findViewById(R.id.profileFeedLoadingLayout);

        // Highlights the button of the mode the fragment starts in.
        tintImageViewSelector(isList ? viewList : viewGrid, Color.parseColor("#5E85AB"), getContext());
        viewList.setOnClickListener(this);
        viewGrid.setOnClickListener(this);

        // Each view gets its own merged adapter, so a new view does not repeat the rows.
        mergeAdapter = new RecyclerViewMergeAdapter();
        mergeAdapter.addView(header);
        mergeAdapter.addAdapter(mAdapter);
        mergeAdapter.addView(loading);

        listHistory.setAdapter(mergeAdapter);

        listHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                // lastItem is one past the last visible position; for example, 8 children shown
                // from position 20 give 28.
                lastItem = visibleItemCount + pastVisibleItems;

                // The go-up button shows once lastItem passes 3 in list mode or 24 in grid mode.
                if(gridLayoutManager.getSpanCount() == 1) {
                    if(lastItem > 3) {
                        goUpImage.setVisibility(View.VISIBLE);
                    } else {
                        goUpImage.setVisibility(View.INVISIBLE);
                    }
                } else if(gridLayoutManager.getSpanCount() == 3) {
                    if(lastItem > 24) {
                        goUpImage.setVisibility(View.VISIBLE);
                    } else {
                        goUpImage.setVisibility(View.INVISIBLE);
                    }
                }

                // Only a downward scroll whose visible range reaches the final adapter position
                // starts a load; isLoading is set first so later scroll events wait until
                // getNextPage clears it.
                if ((dy > 0) && (!isLoading) && (!hasLoadedAllItems)) {
                    if (lastItem == totalItemCount) {
                        isLoading = true;
                        loadingLinearLayout.setVisibility(View.VISIBLE);
                        handler.postDelayed(getNextPageCallback, 300);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Copies the next page from allHistoryUsers into historyUsers. The page first tops the loaded
     * count up to a multiple of 3 so grid rows stay full, then adds bunchSize, or takes every
     * remaining entry if fewer than that remain. For example, with 13 loaded and 40 stored, j
     * becomes 2 + 12 = 14 and entries 13 to 26 are added; with 0 loaded and 5 stored, all 5 are
     * added. When nothing is left it sets hasLoadedAllItems so scrolling stops requesting pages.
     */
    public void getNextPage(boolean showLoading) {
        if(allHistoryUsers.size() != lastLoadedItemIndex && allHistoryUsers.size() != 0) {
            int j = 0;
            if(lastLoadedItemIndex % 3 != 0) {
                j = 3 - (lastLoadedItemIndex % 3);
            }
            if(allHistoryUsers.size() - lastLoadedItemIndex < bunchSize + j) {
                j = allHistoryUsers.size() - lastLoadedItemIndex;
            } else {
                j += bunchSize;
            }

            // The slice is copied into a new ArrayList so historyUsers holds its own elements
            // rather than a view backed by allHistoryUsers.
            ArrayList<HistoryUser> more = new ArrayList<>(allHistoryUsers.subList(lastLoadedItemIndex, lastLoadedItemIndex + j ));
            historyUsers.addAll(more);
            mAdapter.notifyItemRangeInserted(lastLoadedItemIndex, j);
            lastLoadedItemIndex +=j;
            // showLoading is false only for the call from onCreate, made before the loading row
            // exists.
            if (showLoading) {
                loadingLinearLayout.setVisibility(View.GONE);
            }

            isLoading = false;
        } else {
            isLoading = false;
            hasLoadedAllItems = true;
            if (showLoading) {
                loadingLinearLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Applies the color as the drawable's tint through DrawableCompat.
     */
    public static void tintDrawableSelector(Drawable drawable, int color, Context context) {
        DrawableCompat.setTint(drawable, color);
    }

    /**
     * Tints whatever drawable the image currently shows.
     */
    public static void tintImageViewSelector(ImageView image, int color, Context context) {
        Drawable drawable = image.getDrawable();
        tintDrawableSelector(drawable, color, context);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.viewList) {
            if (gridLayoutManager.getSpanCount() == 3) {
                tintImageViewSelector(viewList, Color.parseColor("#5E85AB"), getContext());
                tintImageViewSelector(viewGrid, Color.parseColor("#A3A3A3"), getContext());
                isList = mAdapter.toggleItemViewType();
                gridLayoutManager.setSpanCount(1);
                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
            }
        } else if(view.getId() == R.id.viewGrid) {
            if(gridLayoutManager.getSpanCount() == 1) {
                tintImageViewSelector(viewList, Color.parseColor("#A3A3A3"), getContext());
                tintImageViewSelector(viewGrid, Color.parseColor("#5E85AB"), getContext());
                isList = mAdapter.toggleItemViewType();
                gridLayoutManager.setSpanCount(3);
                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
            }
        } else if(view.getId() == R.id.goUpImage) {
            goUpImage.setVisibility(View.INVISIBLE);
            if(gridLayoutManager.getSpanCount() == 1) {
                if(lastItem > 10) {
                    listHistory.scrollToPosition(0);
                } else {
                    listHistory.smoothScrollToPosition(0);
                }
            } else if(gridLayoutManager.getSpanCount() == 3) {
                if(lastItem > 70) {
                    listHistory.scrollToPosition(0);
                } else {
                    listHistory.smoothScrollToPosition(0);
                }
            }
        }
    }

    /**
     * True in list mode, false in grid mode, as last returned by the adapter's toggle.
     */
    public boolean isListView() {
        return isList;
    }

    /**
     * Linear layout manager with predictive item animations turned off.
     */
    private static class MyOwnLinearLayoutManager extends LinearLayoutManager {

        private MyOwnLinearLayoutManager(final Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
