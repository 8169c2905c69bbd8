/*
 * A placeholder row for the gotev recycler adapter that shows the no-history layout; it carries no
 * data, and binding only stores the row's context in the holder.
 */
package com.bratenix;

import android.content.Context;
import android.view.View;

import net.gotev.recycleradapter.AdapterItem;
import net.gotev.recycleradapter.RecyclerAdapterNotifier;
import net.gotev.recycleradapter.RecyclerAdapterViewHolder;

public class EmptyHistoryElement  extends AdapterItem<EmptyHistoryElement.Holder> {

    @Override
    public int getLayoutId() {
        return R.layout.no_history_layout;
    }

    @Override
    protected void bind(Holder holder) {
        holder.context=holder.mView.getContext();
    }

    public static class Holder extends RecyclerAdapterViewHolder{
        View mView;
        Context context;
        public Holder(View view, RecyclerAdapterNotifier notifier){
            super(view, notifier);
            // Keeps the root view so bind can read its context.
            mView=view;
        }
    }

}
