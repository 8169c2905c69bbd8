/*
 * Story page fragment that shows a native ad layout. newInstance stores the ad object and the page
 * position in the argument bundle, and onCreate reads both back, so they are restored when the
 * system re-creates the fragment. Without arguments the ad is null and the position is -1. The
 * delegate is only stored and returned here, and unselecting a page only writes a log line.
 */
package com.bratenix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class StoryAdFragment extends Fragment {
    public interface Delegate {
        void isReady(int position);
        void isBuffering(int position);
    }

    private StoryAd storyAd;
    private Delegate mDelegate;
    private UnifiedNativeAd nativeAd;

    private int position;

    public static StoryAdFragment newInstance(StoryAd ad, int position) {
        Bundle args = new Bundle();
        args.putSerializable("storyAd", ad);
        args.putInt("position", position);
        StoryAdFragment fragment = new StoryAdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storyAd = (getArguments() != null ? (StoryAd) getArguments().getSerializable("storyAd") : null);
        position = (getArguments() != null ? getArguments().getInt("position") : -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without being attached, because the pager adds it to the container
        // itself.
        return inflater.inflate(R.layout.ad_native_story, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

    public void onUnselected(int i) {
        DebugLog.i("bilgi", i + " is unselected");
    }

    public Delegate getmDelegate() {
        return mDelegate;
    }

    public void setmDelegate(Delegate mDelegate) {
        this.mDelegate = mDelegate;
    }
}
