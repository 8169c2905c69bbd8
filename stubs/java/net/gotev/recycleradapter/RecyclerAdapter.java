// Stand-in for gotev's recycler-adapter library (not served): a RecyclerView adapter over a list of
// AdapterItems, each shown with its own layout, and an optional item shown while the list is empty.
package net.gotev.recycleradapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapterViewHolder> implements RecyclerAdapterNotifier {

    private final List<AdapterItem> items = new ArrayList<>();
    private AdapterItem emptyItem;

    public void setEmptyItem(AdapterItem item) {
        emptyItem = item;
        if (items.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    /** Replaces the items with the given list. */
    public void syncWithItems(List<? extends AdapterItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void removeItemAtPosition(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        if (items.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    private boolean showsEmptyItem() {
        return items.isEmpty() && emptyItem != null;
    }

    private AdapterItem itemAt(int position) {
        return showsEmptyItem() ? emptyItem : items.get(position);
    }

    @Override
    public int getItemCount() {
        return showsEmptyItem() ? 1 : items.size();
    }

    /** Items are told apart by their layout, which also picks their holder. */
    @Override
    public int getItemViewType(int position) {
        return itemAt(position).getLayoutId();
    }

    @NonNull
    @Override
    public RecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layoutId) {
        AdapterItem item = emptyItem;
        for (AdapterItem candidate : items) {
            if (candidate.getLayoutId() == layoutId) {
                item = candidate;
                break;
            }
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutId(), parent, false);
        return item.createHolder(view, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerAdapterViewHolder holder, int position) {
        itemAt(position).bind(holder);
    }
}
