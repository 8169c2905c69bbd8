/*
 * Fragment that shows one photo from two URLs in its arguments. It loads the thumbnail into one
 * image view and the HD version into another, both through AQuery with caching on. newInstance
 * sets an empty Bundle, so the caller must add "hd_url" and "thumb_url" before the view is
 * created; a missing key gives a null URL. The FragmentLifecycle hooks do nothing, and mTag is
 * only stored and returned.
 */
package com.bratenix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

public class FeedPhotoView extends Fragment implements FragmentLifecycle {
    /**
     * Defaults to the literal text "null", not a null reference.
     */
    private String mTag = "null";


    public static FeedPhotoView newInstance() {
        Bundle args = new Bundle();

        FeedPhotoView fragment = new FeedPhotoView();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feed_photo_view, container, false);

        String hd_url=getArguments().getString("hd_url");
        String thumb_url=getArguments().getString("thumb_url");

        ImageView photoThumb = v.findViewById(R.id.photoThumb);
        ImageView photoHD = v.findViewById(R.id.photoHD);

        AQuery thumbAQ = new AQuery(getContext());
        thumbAQ.id(photoThumb).image(thumb_url, true, true, 0, 0, null, 0);
        AQuery hdAQ = new AQuery(getContext());
        hdAQ.id(photoHD).image(hd_url, true, true, 0, 0, null, 0);

        return v;
    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }

    public String getmTag() {
        return mTag;
    }

    public void setmTag(String mTag) {
        this.mTag = mTag;
    }
}
