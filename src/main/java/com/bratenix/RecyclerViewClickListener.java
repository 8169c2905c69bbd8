package com.bratenix;

import android.view.View;

/**
 * Told which view of which list row was tapped.
 */
public interface RecyclerViewClickListener {
    void onClick(View v, int position);
}
