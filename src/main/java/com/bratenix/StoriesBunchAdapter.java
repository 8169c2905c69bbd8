/*
 * Gives the pager one UserStoryFragment per reel in the package, and the page count is the number
 * of reels. Since the adapter is state-based, fragments for pages left far behind can be destroyed
 * and rebuilt later through getItem.
 */
package com.bratenix;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;


import java.util.ArrayList;

public class StoriesBunchAdapter extends FragmentStatePagerAdapter {

    private StoryReelPackage reelPackage;


    StoriesBunchAdapter(FragmentManager fm, StoryReelPackage resultPackage) {
        super(fm);

        this.reelPackage = resultPackage;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives its own ArrayList holding the reel's items, along with the reel's
        // user.
        return UserStoryFragment.newInstance(new ArrayList<>(reelPackage.getReels().get(position).getItems()), reelPackage.getReels().get(position).getUser());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the existing fragment for a position when one is attached, which the activity
        // relies on to reach the live story.
        return super.instantiateItem(container, position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return reelPackage.getReels().size();
    }

}
