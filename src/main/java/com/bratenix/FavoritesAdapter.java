/*
 * Binds a list of FavoritedUser to RecyclerView rows: a null entry becomes a loading row, and any
 * other entry becomes a row with avatar, username and name. Taps on the row, the avatar or the
 * unfavorite button all go to one listener with the row's adapter position. Item ids come from
 * each user's numeric pk, so rows keep their identity across changes.
 */
package com.bratenix;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter {
    private List<FavoritedUser> items;
    /**
     * The loading type is the literal 1 in getItemViewType, and onCreateViewHolder treats any type
     * other than this one as loading.
     */
    private final int VIEW_TYPE_USER = 0;
    private RecyclerViewClickListener mListener;

    FavoritesAdapter(List<FavoritedUser> items, RecyclerViewClickListener mListener) {
        // Set in the constructor, before any RecyclerView observes the adapter, since the flag
        // cannot change after that.
        setHasStableIds(true);
        // The caller's list is kept, not copied, so changes to it need a notify call to reach the
        // grid.
        this.items = items;
        this.mListener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == VIEW_TYPE_USER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_favorited_user, viewGroup, false);
            return new FavoritesHolder(v, mListener);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FavoritesHolder) {
            FavoritesHolder viewHolder = (FavoritesHolder) holder;
            viewHolder.setUsername(items.get(position).getUsername());
            viewHolder.setnewPP(items.get(position).isHasStory(), items.get(position).getProfilePicUrl());
            viewHolder.setName(items.get(position).getName());
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView();
        }
    }

    private void showLoadingView() {
        DebugLog.i("FavoritesFragment", "loading view show");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry marks the loading row, e.g. a list ending in null shows the loading view
        // last.
        if (items.get(position) == null)
        {
            //loading view
            return 1;
        }

        //user view
        return VIEW_TYPE_USER;
    }
    @Override
    public long getItemId(int position) {

        // A pk of "5012" gives id 5012; a null entry or a null pk falls back to the position, e.g.
        // 3. A pk that is not a whole number makes Long.parseLong throw.
        return position < items.size() && items.get(position) != null && items.get(position).getPk() != null ? Long.parseLong(items.get(position).getPk()) : position;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Static, so it keeps no adapter reference; the listener is passed in instead.
     */
    private static class FavoritesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RecyclerViewClickListener mListener;
        private View itemView;
        private Button unfavoriteButton;
        private InsLoadingView ppView;

        FavoritesHolder(View itemView, RecyclerViewClickListener mListener) {
            super(itemView);
            this.itemView=itemView;
            this.mListener = mListener;
            unfavoriteButton=itemView.findViewById(R.id.unfavoriteButton);
            // All three click targets share onClick; the listener tells them apart by the view it
            // receives.
            unfavoriteButton.setOnClickListener(this);
            ppView=itemView.findViewById(R.id.fv_pp);
            ppView.setOnClickListener(this);
            RelativeLayout layout=itemView.findViewById(R.id.favoritedUserLayout);
            layout.setOnClickListener(this);
        }

        void setUsername(String username) {
            TextView text = itemView.findViewById(R.id.fv_username);
            text.setText(username);
        }
        void setName(String name) {
            TextView text = itemView.findViewById(R.id.fv_name);
            // A null or empty name hides this line, and a name shows it again on a reused row.
            if(TextUtils.isEmpty(name))
                text.setVisibility(View.GONE);
            else {
                text.setText(name);
                text.setVisibility(View.VISIBLE);
            }
        }
        void setnewPP(boolean hasStory, String profilePicUrl) {
            // Picasso shows the default avatar until the URL loads, then scales the image to fill
            // the view, cropping the overflow.
            Picasso.get()
                    .load(profilePicUrl)
                    .placeholder(R.drawable.default_avatar)
                    .fit()
                    .centerCrop()
                    .into(ppView);
            if(hasStory)
                ppView.setStatus(InsLoadingView.Status.UNCLICKED);//set status
            else
                ppView.setStatus(InsLoadingView.Status.DISABLED);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives RecyclerView.NO_POSITION, -1, if the row was removed before
            // layout caught up, and the listener then receives that value.
            mListener.onClick(v, getAdapterPosition());
        }
    }
}
