/*
 * Shows a list of user summaries in a RecyclerView, where a null entry becomes a loading row
 * instead of a user row. getItemViewType returns 1 for null and VIEW_TYPE_USER otherwise,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills user rows with
 * username, picture and full name. Taps on a user row's card go to the shared
 * RecyclerViewClickListener together with the row's position. The list is kept by reference, so
 * changes the caller makes show up once it notifies the adapter.
 */
package com.bratenix;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.bratenix.api.requests.payload.InstagramUserSummary;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FollowListAdapter extends RecyclerView.Adapter {

    /**
     * Type code for user rows; the only other value getItemViewType returns is 1, for null
     * entries.
     */
    private final int VIEW_TYPE_USER = 0;

    /**
     * Stored without copying, so the adapter and its caller read and change the same list.
     */
    private List<InstagramUserSummary> items;
    private RecyclerViewClickListener mListener;

    FollowListAdapter(List<InstagramUserSummary> items, RecyclerViewClickListener listener){
        this.items = items;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any viewType other than 0 falls through to the loading layout.
        if (viewType == VIEW_TYPE_USER) {
            // attachToRoot is false because RecyclerView adds the view itself; passing the parent
            // still lets the layout's params apply.
            View view = inflater.inflate(R.layout.single_instagram_user, parent, false);
            holder = new UserHolder(view, mListener);
        } else {
            View v = inflater.inflate(R.layout.item_loading, parent, false);
            holder = new LoadingViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows carry no data, so binding them only writes a log line.
        if(holder instanceof UserHolder) {
            UserHolder userHolder = (UserHolder) holder;
            userHolder.setUsername(items.get(position).getUsername());
            userHolder.setnewPP(items.get(position).getProfile_pic_url());
            userHolder.setName(items.get(position).getFull_name());
        } else if(holder instanceof LoadingViewHolder){
            showLoadingView();
        }
    }

    private void showLoadingView() {
        DebugLog.i("FavoritesFragment","loading view show");
    }

    /**
     * Holder for the loading row, used for null items in the list
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: for [userA, null], position 0 gives 0 and a user row, and position 1 gives 1
        // and the loading row.
        return items.get(position) == null ? 1 : VIEW_TYPE_USER;
    }

    /**
     * Static, so it holds no adapter reference; the listener is passed in and shared by every user
     * row.
     */
    private static class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        private RecyclerViewClickListener mListener;

        UserHolder(View itemView, RecyclerViewClickListener listener ){
            super(itemView);
            this.itemView = itemView;
            mListener = listener;
            // Only the userLayout card is clickable, not the whole item view.
            RelativeLayout card = itemView.findViewById(R.id.userLayout);
            card.setOnClickListener(this);
        }
        void setUsername(String username){
            TextView field = itemView.findViewById(R.id.fv_username);
            field.setText(username);
        }
        void setName(String fullName){
            TextView field = itemView.findViewById(R.id.fv_name);
            // An empty or null full name hides the field instead of showing blank text, and a
            // full name shows it again on a reused row.
            if(TextUtils.isEmpty(fullName)) {
                field.setVisibility(View.GONE);
            } else {
                field.setText(fullName);
                field.setVisibility(View.VISIBLE);
            }
        }
        void setnewPP(String url){
            CircleImageView imageView = itemView.findViewById(R.id.profilePicture);
            // The default avatar shows until the load finishes; fit() and centerCrop() scale the
            // image to fill the view's measured size.
            Picasso.get().load(url).placeholder(R.drawable.default_avatar).fit().centerCrop().into(imageView);
        }
        @Override
        public void onClick(View v) {
            // The position is looked up at click time, not stored at bind, so it stays right after
            // rows are inserted above.
            mListener.onClick(v, getAdapterPosition());
        }
    }
}
