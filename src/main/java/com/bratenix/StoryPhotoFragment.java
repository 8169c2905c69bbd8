/*
 * Shows one story photo. The factory stores the feed item and its position in the arguments, and
 * onCreate reads them back and prepares an AQuery callback. onViewCreated then starts loading the
 * item's first image candidate. When the bitmap arrives, the callback keeps it and calls
 * onSelected, which draws it and reports isReady to the delegate only once both the bitmap and a
 * delegate exist. The owner can call onSelected or onReady later to apply a bitmap that finished
 * loading earlier.
 */
package com.bratenix;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bumptech.glide.Glide;
import com.bratenix.api.requests.payload.InstagramFeedItem;

public class StoryPhotoFragment extends Fragment {

    private ImageView storyPhotoHD;
    /**
     * Created in onCreate, so it already exists when onViewCreated hands it to AQuery.
     */
    private BitmapAjaxCallback callback;
    private InstagramFeedItem feedItem;
    /**
     * Stays null until the AQuery callback fires, and until then onReady and onSelected leave the
     * view untouched.
     */
    private Bitmap storyPhotoBitmap;
    /**
     * Index reported back through the delegate; it is -1 when the fragment has no arguments.
     */
    private int position;

    /**
     * Listener the owner registers through setmDelegate; isReady carries this fragment's position,
     * so one listener can serve several fragments.
     */
    public interface Delegate {
        void isBuffering(final int position);
        void isReady(final int position);
    }

    private Delegate mDelegate;

    //Factory
    public static StoryPhotoFragment newInstance(final InstagramFeedItem feedItem, final int position) {
        final StoryPhotoFragment fragment = new StoryPhotoFragment();
        final Bundle args = new Bundle();
        args.putSerializable("feedItem", feedItem);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.feedItem = getArguments() != null ? (InstagramFeedItem) getArguments().getSerializable("feedItem") : null;
        this.position = getArguments() != null ? getArguments().getInt("position") : -1;
        DebugLog.i("story_bilgi", "onCreate for " + feedItem.getUser().getUsername() + ": " + position);

        // The override keeps the loaded bitmap and routes display through onSelected; if bm is
        // null, onSelected skips both the view and the delegate.
        callback = new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                storyPhotoBitmap = bm;
                onSelected();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.story_photo_view, container, false);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        storyPhotoHD = view.findViewById(R.id.storyPhotoHD);
        // Uses the first candidate, so the list must be non-empty; Glide and AQuery both load this
        // URL into the same view, but only AQuery's result reaches the callback.
        String url = feedItem.getImage_versions2().getCandidates().get(0).getUrl();
        Glide.with(view.getContext()).load(url).into(storyPhotoHD);
        new AQuery(view.getContext()).id(storyPhotoHD).image(url, true, true, 0, 0, callback);
    }

    /**
     * Applies the stored bitmap without notifying the delegate, unlike onSelected.
     */
    public void onReady () {
        if (storyPhotoBitmap != null) {
            storyPhotoHD.setImageBitmap(storyPhotoBitmap);
        }
    }

    public void onSelected () {
        DebugLog.i("bilgi", "onSelected -> " + position);

        // If the bitmap loaded before a delegate was set, nothing is reported until onSelected is
        // called again after setmDelegate.
        if (storyPhotoBitmap != null && mDelegate != null) {
            storyPhotoHD.setImageBitmap(storyPhotoBitmap);
            mDelegate.isReady(position);
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.i("story_bilgi", "onDestroy for " + feedItem.getUser().getUsername() + ": " + position);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        DebugLog.i("story_bilgi", "onDestroyView for " + feedItem.getUser().getUsername() + ": " + position);
        super.onDestroyView();
    }

    @Override
    public void onAttachFragment(@NonNull final Fragment childFragment) {
        DebugLog.i("story_bilgi", "onAttachFragment for " + feedItem.getUser().getUsername() + ": " + position);
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onDetach() {
        DebugLog.i("story_bilgi", "onDetach for " + feedItem.getUser().getUsername() + ": " + position);
        super.onDetach();
    }

    public Delegate getmDelegate() {
        return mDelegate;
    }

    public void setmDelegate(final Delegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Only logs, and it logs the argument rather than the position field.
     */
    public void onUnselected (final int position) {
        DebugLog.i("bilgi", position + " is unselected");
    }
}
