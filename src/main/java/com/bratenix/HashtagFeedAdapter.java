/*
 * Shows media edges as square thumbnails and opens the full post when one is tapped. Binding a row
 * loads the edge's first thumbnail with AQuery, tints the picture while it is pressed and, on
 * click, starts a FetchPost with the edge's node id. FetchPost checks the connection and shows a
 * loading dialog on the UI thread, sends a single-item feed request in the background through the
 * shared API client, then maps the media type and opens the feed item screen. The Context is held
 * weakly, so a pending task does not keep a closed screen in memory.
 */
package com.bratenix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.bratenix.api.Instagram4Android;
import com.bratenix.api.requests.InstagramFeedItemRequest;
import com.bratenix.api.requests.payload.InstagramFeedItem;
import com.bratenix.api.requests.payload.InstagramFeedResult;
import com.bratenix.api.requests.payload.InstagramMediaEdge;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HashtagFeedAdapter extends RecyclerView.Adapter<HashtagFeedAdapter.HashtagFeedItemHolder> {

    /**
     * Stored without copying; the caller owns the list and changes to it show up once the adapter
     * is notified.
     */
    private ArrayList<InstagramMediaEdge> items;

	public HashtagFeedAdapter(ArrayList<InstagramMediaEdge> items){
		this.items = items;
    }

    @Override
    public HashtagFeedItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.single_userfeed_grid_element_layout, null);
        return new HashtagFeedItemHolder(view);
    }

	@Override
	public void onBindViewHolder(@NonNull HashtagFeedItemHolder holder, int position) {
		holder.bind(items.get(position));
	}

	@Override
    public int getItemCount() {
        return items.size();
    }


    /** Open the clicked feed item */
    private static class FetchPost extends AsyncTask<Void, Void, Void> {

        /**
         * Created by the tapped row; shown in onPreExecute and dismissed in onPostExecute, both on
         * the UI thread.
         */
        private LoadingDialog loadingDialog;
        /**
         * Weak so the task does not keep the screen alive after it closes; get() then returns
         * null.
         */
        private WeakReference<Context> weakContext;
        /**
         * Written in doInBackground and read in onPostExecute; it stays null when the request
         * throws an IOException.
         */
        private InstagramFeedResult result;
        private String media_id;

        FetchPost(Context context, String media_id, LoadingDialog loadingDialog){
            this.media_id = media_id;
            this.weakContext = new WeakReference<>(context);
            this.loadingDialog = loadingDialog;
        }

        @Override
        protected void onPreExecute() {
            // With no connection, cancel(true) runs before the background work starts, so
            // onPostExecute is never called and the dialog is never shown.
            if (!InternetConnection.isConnected(weakContext.get())) {
                Toast.makeText(weakContext.get(),
                        weakContext.get().getResources().getString(R.string.check_your_connection),
                        Toast.LENGTH_SHORT).show();
                cancel(true);
            }else {
                this.loadingDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Asks for the single feed item with this media id; an IOException is only
                // printed, which leaves result null.
                final InstagramFeedItemRequest instagramFeedItemRequest =
                        new InstagramFeedItemRequest(media_id);
                // Uses the shared API client, not one built per request.
                Instagram4Android instagram = InstagramAPI.getInstagramApi();
                result = instagram.sendRequest(instagramFeedItemRequest);
            }catch (IOException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A screen left or rotated meanwhile took the dialog's window with it, so nothing is
            // dismissed or opened for it.
            if (Utils.isScreenGone(weakContext.get())) {
                return;
            }
            // dismiss the dialog once the request is done
            loadingDialog.dismiss();
            // When the request failed, the dialog is already gone and nothing opens.
            if(this.result != null) {
                /** Open the feedItem has been clicked. */
                InstagramFeedItem item = this.result.getItems().get(0);
                // Maps API media type to FeedAdapter's list item type; any other value stays -1.
                int type = -1;
                // media types: 1 image, 2 video, 8 carousel
                if (item.getMedia_type() == 1) {
                    type = FeedAdapter.LIST_ITEM_PHOTO;
                } else if (item.getMedia_type() == 2) {
                    type = FeedAdapter.LIST_ITEM_VIDEO;
                } else if (item.getMedia_type() == 8) {
                    type = FeedAdapter.LIST_ITEM_CAROUSEL;
                }
                // Example: media_type 8 arrives here as LIST_ITEM_CAROUSEL, while a value other
                // than 1, 2 or 8 is passed on as -1.
                Utils.openFeedItemActivity(weakContext.get(), type, item, false);
            }
        }
    }

	static class HashtagFeedItemHolder extends RecyclerView.ViewHolder {

        View itemView;
        /**
         * Taken once from the inflated view, so it is the context the holder was created in.
         */
        Context context;
        
        HashtagFeedItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            context = itemView.getContext();
        }

        /**
         * Runs on every bind, and the listeners are replaced each time, so a recycled view always
         * acts on its current item.
         */
        private void bind(final InstagramMediaEdge item) {

            final SquareImageView picture = itemView.findViewById(R.id.picture);

		    // Alpha 140 of 255, a dark grey that is a little over half opaque and laid over the
		    // picture while pressed.
		    final int semiTransparentGrey = Color.argb(140, 25, 29, 32);
		    picture.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_DOWN == event.getAction()) {
                        // The tint is applied only once an image is loaded, so an empty picture is
                        // not darkened.
                        if (picture.getDrawable() != null) {
                            picture.setColorFilter(semiTransparentGrey, PorterDuff.Mode.SRC_ATOP);
                        }
                    } else if (MotionEvent.ACTION_UP == event.getAction()) {
                        picture.clearColorFilter();
                    } else if (MotionEvent.ACTION_SCROLL == event.getAction() ||
                            MotionEvent.ACTION_CANCEL == event.getAction()) {
                        picture.clearColorFilter();
                    }
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still gets the tap.
                    return false;
                }
            });
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Clears the tint, then starts a FetchPost with a new LoadingDialog for
                        // this edge's node id.
                        picture.clearColorFilter();
                        new FetchPost(itemView.getContext(),
                                item.getNode().getId(),
                                new LoadingDialog(itemView.getContext())).execute();
                        }
                    });

            AQuery aq = new AQuery(itemView.getContext());
            // Takes the first thumbnail resource of the edge's node.
            String url = item.getNode()
                    .getThumbnail_resources()
                    .get(0)
                    .getSrc();
            // Both cache flags are true, so a row showing the same URL again can reuse the memory
            // or file copy; the target width of 0 keeps the full-size bitmap.
            aq.id(picture).image(url, true, true, 0, 0,
                    null,0);
        }
    }
}
