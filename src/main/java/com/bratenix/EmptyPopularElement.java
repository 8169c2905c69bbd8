/*
 * A data-free row for the gotev recycler adapter that shows the popular-loading layout; binding
 * does nothing, since the layout has no per-item content.
 */
package com.bratenix;

import android.view.View;

import net.gotev.recycleradapter.AdapterItem;
import net.gotev.recycleradapter.RecyclerAdapterNotifier;
import net.gotev.recycleradapter.RecyclerAdapterViewHolder;

public class EmptyPopularElement extends AdapterItem<EmptyPopularElement.Holder> {

    @Override
    public int getLayoutId() {
        return R.layout.loading_popular_layout;
    }

    @Override
    protected void bind(Holder holder) {
    }

    public static class Holder extends RecyclerAdapterViewHolder {
        public Holder(View view, RecyclerAdapterNotifier notifier){
            super(view, notifier);
        }
    }
}
