/*
 * Adapter that shows one header row with list and grid buttons and passes their taps to a
 * Delegate. The constructor adds exactly one Header, so getItemCount returns 1 and only position 0
 * is ever bound. Each bind sets this adapter as the buttons' click listener, and onClick calls
 * listClicked or gridClicked by view id, so setmDelegate must be called before the buttons can be
 * tapped.
 */
package com.bratenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class HistoryHeaderAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ArrayList<Header> headers;
    private HistoryHeaderAdapter.Delegate mDelegate;

    public HistoryHeaderAdapter() {
        headers = new ArrayList<>();
        headers.add(new Header());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same header layout.
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.change_history_view, null);
        return new HistoryHeaderAdapter.HeaderHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        HistoryHeaderAdapter.HeaderHolder headerHolder = (HistoryHeaderAdapter.HeaderHolder) holder;
        Header header = headers.get(position);
        View viewList = headerHolder.itemView.findViewById(R.id.viewList);
        View viewGrid = headerHolder.itemView.findViewById(R.id.viewGrid);
        // Listeners are set on every bind, so a recycled header view is wired again as well.
        viewList.setOnClickListener(this);
        viewGrid.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return headers.size();
    }

    /**
     * Carries only an id, which setId stores under the parameter name path.
     */
    public class Header {
        int id;

        public Header() {

        }

        public int getId() {
            return id;
        }

        public void setId(int path) {
            this.id = path;
        }
    }

    /**
     * Keeps the item view and its context for binding.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        Context context;
        View itemView;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.context = itemView.getContext();
        }
    }

    public HistoryHeaderAdapter.Delegate getmDelegate() {
        return mDelegate;
    }

    public void setmDelegate(HistoryHeaderAdapter.Delegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public interface Delegate {
        void listClicked();
        void gridClicked();
    }

    /**
     * Taps on views with other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.viewList) {
            mDelegate.listClicked();
        } else if (view.getId() == R.id.viewGrid) {
            mDelegate.gridClicked();
        }
    }
}
