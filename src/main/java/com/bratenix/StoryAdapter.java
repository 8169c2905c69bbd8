/*
 * Supplies the story pager with one fragment per feed item, built from the shared items list, and
 * tracks which page is on screen. setPrimaryItem stores the shown page so callers can read it
 * through getCurrentFragment, and finishUpdate calls the instantiation listener once, after the
 * first batch of pages is set up. As a FragmentStatePagerAdapter, it keeps only saved state for
 * pages that leave the pager's range.
 */
package com.bratenix;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bratenix.api.requests.payload.InstagramFeedItem;

import java.util.List;

public class StoryAdapter extends FragmentStatePagerAdapter {
    private List<InstagramFeedItem> items;
    private Fragment currentFragment;
    private AdapterListener adapterListener;
    private boolean instantiated;

    StoryAdapter(FragmentManager fm, List<InstagramFeedItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int i) {
        // Media type 1 builds a photo page and type 2 a video page, each given its position; any
        // other type yields null.
        if(items.get(i).getMedia_type() == 1) {
            return StoryPhotoFragment.newInstance(items.get(i), i);
        }

        if(items.get(i).getMedia_type() == 2) {
            return StoryVideoFragment.newInstance(items.get(i), i);
        }

        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For a position the adapter already holds, this returns the existing fragment, which is
        // why the activity uses it to look pages up.
        return super.instantiateItem(container, position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // For any other media type, currentFragment keeps the previous page.
        if (items.get(position).getMedia_type() == 1) {
            currentFragment = ((StoryPhotoFragment) object);
        } else if (items.get(position).getMedia_type() == 2) {
            currentFragment = ((StoryVideoFragment) object);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    Fragment getCurrentFragment() {
        return currentFragment;
    }

    public interface AdapterListener {
        void onAdapterInstantiated();
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        // The instantiated flag makes the listener fire after the first update only, not on every
        // later page change.
        if (instantiated) return;

        instantiated = true;
        if (adapterListener != null) adapterListener.onAdapterInstantiated();
    }

    void setAdapterInstantiatedListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

}
