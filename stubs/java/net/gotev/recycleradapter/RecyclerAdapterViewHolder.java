// Stand-in for gotev's recycler-adapter library (not served): the view holder of an AdapterItem.
package net.gotev.recycleradapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerAdapterViewHolder extends RecyclerView.ViewHolder {

    protected final RecyclerAdapterNotifier notifier;

    public RecyclerAdapterViewHolder(View itemView, RecyclerAdapterNotifier notifier) {
        super(itemView);
        this.notifier = notifier;
    }
}
