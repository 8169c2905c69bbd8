/*
 * Concatenates pieces, each either a single View counted as one row or a child adapter counting
 * its own rows, into one adapter. Every lookup walks the pieces in order and subtracts each
 * piece's size from the position until the position falls inside one. A view type encodes which
 * piece owns the row, so onCreateViewHolder can route back to that piece.
 */
package com.bratenix;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several pieces one after the other in one RecyclerView: single views and whole adapters,
 * in the order they were added. A child adapter's changes are passed on at its offset.
 */
public class RecyclerViewMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A view's type is its index among the pieces; a child adapter's types follow them. */
    private static final int ADAPTER_TYPES = 1000;

    /**
     * Holds only View and RecyclerView.Adapter objects, since sizeOf casts anything that is not a
     * View to an adapter; list order is display order.
     */
    private final List<Object> pieces = new ArrayList<>();

    public void addView(View view) {
        pieces.add(view);
        notifyDataSetChanged();
    }

    public void addAdapter(RecyclerView.Adapter adapter) {
        pieces.add(adapter);
        // Each child event is shifted into this adapter's positions, and the offset is recomputed
        // per event because earlier pieces may have changed size since the child was added.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(offsetOf(adapter) + start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(offsetOf(adapter) + start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(offsetOf(adapter) + start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                int offset = offsetOf(adapter);
                // Moves are reported one row at a time, pairing from+i with to+i at the child's
                // current offset.
                for (int i = 0; i < count; i++) notifyItemMoved(offset + from + i, offset + to + i);
            }
        });
        notifyDataSetChanged();
    }

    private static int sizeOf(Object piece) {
        return piece instanceof View ? 1 : ((RecyclerView.Adapter) piece).getItemCount();
    }

    /**
     * Adds up the sizes of the pieces before the given one, matched by identity; with [view,
     * adapter of 5, view] the last view's offset is 6. A piece not in the list gets the total
     * count.
     */
    private int offsetOf(Object piece) {
        int offset = 0;
        for (Object p : pieces) {
            if (p == piece) break;
            offset += sizeOf(p);
        }
        return offset;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Object piece : pieces) count += sizeOf(piece);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With [view, adapter of 5, view], position 0 gives type 0, positions 1..5 give 1000*2
        // plus the child's type for local position 0..4, and position 6 gives type 2.
        for (int i = 0; i < pieces.size(); i++) {
            Object piece = pieces.get(i);
            int size = sizeOf(piece);
            if (position < size) {
                return piece instanceof View ? i : ADAPTER_TYPES * (i + 1) + ((RecyclerView.Adapter) piece).getItemViewType(position);
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types below 1000 are view indices, and the stored view becomes the holder's item view.
        // Type 2003 maps to piece 2003/1000-1 = 1 and child type 3. This decoding holds only while
        // child types lie in 0..999 and views sit at indices below 1000.
        if (viewType < ADAPTER_TYPES) {
            return new RecyclerView.ViewHolder((View) pieces.get(viewType)) {
            };
        }
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) pieces.get(viewType / ADAPTER_TYPES - 1);
        return adapter.onCreateViewHolder(parent, viewType % ADAPTER_TYPES);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the same walk as getItemViewType, and the child receives its local position; a View
        // piece has nothing to bind, so the loop just returns.
        for (Object piece : pieces) {
            int size = sizeOf(piece);
            if (position < size) {
                if (piece instanceof RecyclerView.Adapter) {
                    ((RecyclerView.Adapter) piece).onBindViewHolder(holder, position);
                }
                return;
            }
            position -= size;
        }
    }
}
