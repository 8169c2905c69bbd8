/*
 * RecyclerView decoration that pads every item on all four sides, using verticalSpace above and
 * below and horizontalSpace left and right.
 */
package com.bratenix;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;

    SpaceItemDecoration(int verticalSpace, int horizontalSpace) {
        this.verticalSpace = verticalSpace;
        this.horizontalSpace = horizontalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours each add their own offset, so the gap between two rows is twice
        // verticalSpace; 8 gives 16.
        outRect.bottom = outRect.top = verticalSpace;
        outRect.left = outRect.right = horizontalSpace;
    }
}
