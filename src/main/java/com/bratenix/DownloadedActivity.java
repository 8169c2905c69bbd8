/*
 * Builds a two-page screen for downloaded files. It sets up a toolbar whose back arrow behaves
 * like the back key, and a ViewPager whose adapter creates a new photos or videos fragment for
 * each position. It then binds the tab strip to that pager and moves the pager to the page the
 * caller asked for.
 */
package com.bratenix;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The downloaded files: a photos tab and a videos tab. The extra "startingTab" picks the tab it
 * opens on (0 photos, 1 videos).
 */
public class DownloadedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.downloaded_activity_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        ViewPager downloadedPager = findViewById(R.id.downloadedPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
        // resumed state; the other page's fragment stays started.
        downloadedPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives photos and any other position gives videos; getCount keeps
                // positions to 0 and 1.
                return position == 0 ? new DownloadedPhotosFragment() : new DownloadedVideosFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_photos : R.string.tab_videos);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(downloadedPager);
        // This runs after setupWithViewPager so the selected tab follows the page. A missing extra
        // gives 0 (photos), and ViewPager clamps an out-of-range value to the nearest page, so 5
        // opens videos.
        downloadedPager.setCurrentItem(getIntent().getIntExtra("startingTab", 0));
    }
}
