/*
 * Shows highlight trays, each with its title and cropped cover image loaded by Picasso. Taps on
 * the picture go to a StoryClickListener with the adapter position. The list passed to the
 * constructor is kept and changed in place, so the caller's list changes with it. syncWithItems
 * reconciles that list with a new one using equals and sends separate remove, change and insert
 * notifications rather than one full refresh.
 */
package com.bratenix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.bratenix.api.requests.payload.InstagramStoryTray;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

class UserProfileHighlightsAdapter extends RecyclerView.Adapter<UserProfileHighlightsAdapter.Holder> {
    private StoryClickListener storyClickListener;
    private ArrayList<InstagramStoryTray> tray;

    UserProfileHighlightsAdapter(ArrayList<InstagramStoryTray> tray, StoryClickListener listener) {
        this.tray = tray;
        storyClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.popular_story_user_layout, viewGroup, false);
        return new Holder(view, storyClickListener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {
        holder.setTitle(tray.get(i).getTitle());
        // Assumes every tray has cover media with a cropped image version.
        holder.setPicture(tray.get(i).getCover_media().getCropped_image_version().getUrl());
    }

    @Override
    public int getItemCount() {
        return tray.size();
    }


    public void clear() {
        // The size is read before clearing, since afterwards it is zero; an empty list sends no
        // notification.
        final int size = tray.size();
        tray.clear();
        if (size > 0) {
            notifyItemRangeRemoved(0, size);
        }
    }

    private void updateItemAtPosition(final InstagramStoryTray highlight, final int position) {
        tray.set(position, highlight);
        notifyItemChanged(position);
    }

    public void add(InstagramStoryTray highlight) {
        tray.add(highlight);
        // After the add, the new item sits at the last index, size minus one.
        notifyItemInserted(tray.size() - 1);
    }

    /**
     * Consumes newViewModels: matched items are removed from it, so it must be mutable and the
     * caller's copy is altered. Example: old [A,B,C], new [C,A,D]. A matches and is updated at 0,
     * leaving [C,D]. B is removed at 1. C is now at index 1 and is updated, leaving [D]. D is
     * appended, giving [A,C,D]. Surviving items keep their old order.
     */
    void syncWithItems(final List<InstagramStoryTray> newViewModels) {
        if (newViewModels == null || newViewModels.isEmpty()) {
            clear();
        } else {
            ListIterator<InstagramStoryTray> oldIt = tray.listIterator();
            while (oldIt.hasNext()) {
                // nextIndex is read before next and reflects earlier removals, so it matches the
                // positions RecyclerView has already been told about.
                final int index = oldIt.nextIndex();
                final InstagramStoryTray oldVm = oldIt.next();
                // indexOf matches by equals; with duplicates, only the first equal entry is
                // paired.
                final int newPos = newViewModels.indexOf(oldVm);
                if (newPos < 0) {
                    // removed
                    oldIt.remove();
                    notifyItemRemoved(index);
                } else {
                    // update
                    updateItemAtPosition(newViewModels.get(newPos), index);
                    //noinspection SuspiciousListRemoveInLoop
                    newViewModels.remove(newPos);
                }
            }
            // added
            for (InstagramStoryTray added : newViewModels) {
                // Whatever is left had no old match and is appended at the end in the given order.
                add(added);
            }
        }
    }

    public interface StoryClickListener {
        void onClicked(int position, View anchorView);
    }

    static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private StoryClickListener listener;
        private InsLoadingView ppView;
        private View mView;

        Holder(View view, StoryClickListener listener) {
            super(view);
            mView = view;
            this.listener = listener;
            ppView = mView.findViewById(R.id.profilePicture);
            // Only the picture view is clickable, not the whole row.
            ppView.setOnClickListener(this);
        }

        void setTitle(String title) {
            ((TextView) mView.findViewById(R.id.highlightTitle)).setText(title);
        }

        void setPicture(String url) {
            // fit() waits for the view to be measured; the placeholder shows until then.
            Picasso.get().load(url).placeholder(R.drawable.default_avatar).fit().centerCrop().into(ppView);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
            // current position, so the listener can receive -1.
            listener.onClicked(getAdapterPosition(), view);
        }
    }
}
