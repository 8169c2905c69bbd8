/*
 * Builds the single header row of a user profile list: the constructor inflates the header, sets
 * the favorite button's label and listener from the favorites stored in TinyDB, prepares the
 * profile-picture tooltip and starts FetchStories in the background. The list calls
 * onCreateViewHolder, which runs HeaderHolder.bindViewsNew to load pictures, fill counts and wire
 * the tooltip, the big-picture dialog and the story option. FetchStories publishes its result into
 * the shared story field, which the tooltip and story option read later. View-mode clicks go to
 * the Delegate and follower/following clicks go to the FollowCountClickListener, so setDelegate
 * must be called before the list or grid view is clicked.
 */
package com.bratenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.daasuu.bl.BubbleLayout;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.button.MaterialButton;
import com.bratenix.api.requests.InstagramUserStoryFeedRequest;
import com.bratenix.api.requests.payload.InstagramUser;
import com.bratenix.api.requests.payload.InstagramUserStoryFeedResult;
import com.bratenix.previewer.PreviewerUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves exactly one item, built once in the constructor; the same HeaderHolder instance is handed
 * back every time the list asks for a view holder.
 */
public class UserProfileTopAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    
    static final int PROFILE_TOP = 0;
    
    /**
     * Started in the constructor; its status decides what the story option does (loading dialog
     * while running, open or toast once finished).
     */
    private FetchStories fetchStoriesTask;
    private Animation overShootEnterAnimation;
    private Delegate mDelegate;
    private InstagramUser user;
    private HeaderHolder holder;
    private Activity activity;
    private LoadingDialog loadingDialog;
    private PopupWindow chooseTooltip;
    private BubbleLayout chooseLayout;
    /**
     * Badge inside the tooltip, made visible and animated only once a story reel has been found.
     */
    private View hasStoryBubble;
    private TinyDB tinyDB;
    private View.OnClickListener favoriteOnClick;
    private View.OnClickListener unfavoriteOnClick;
    private UnfollowCheckDialog unfollowCheckDialog;
    /**
     * Stays null until FetchStories finishes, and also afterwards when the user is private or the
     * request failed.
     */
    private InstagramUserStoryFeedResult story;
    private Button favoriteButton;
    
    interface Delegate {
        void listClicked();
        
        void gridClicked();
    }
    
    /**
     * The header is inflated and bound to its holder here rather than in onCreateViewHolder, so
     * all listeners and the story fetch are set up before the list first asks for the row.
     */
    UserProfileTopAdapter(InstagramUser user, Context context, ViewGroup parent, Activity activity,
                          UnfollowCheckDialog unfollowCheckDialog, FollowCountClickListener followCountClickListener) {
        
        this.user = user;
        this.activity = activity;
        this.unfollowCheckDialog = unfollowCheckDialog;
        
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View header = inflater.inflate(R.layout.user_profile_top_layout_new, parent, false);
        
        favoriteButton = header.findViewById(R.id.favoriteButton);
        header.findViewById(R.id.viewList).setOnClickListener(this);
        header.findViewById(R.id.viewGrid).setOnClickListener(this);
        tinyDB = new TinyDB(context);
        holder = new HeaderHolder(user, header, parent, activity, followCountClickListener);
        
        loadingDialog = new LoadingDialog(activity);
        
        favoriteOnClick = v -> {
            favoriteUser(user);
        };
        
        unfavoriteOnClick = v -> {
            unfavoriteUser(user);
        };
        
        // The button's starting state comes from a scan of the stored favorites list by username.
        ArrayList<FavoritedUser> favoritedList = tinyDB.getFavoritedList();
        if (isFavorited(user.getUsername(), favoritedList)) {
            //the user is already favorited,
            //let the favoriteButton unfavorite them
            favoriteButton.setOnClickListener(unfavoriteOnClick);
            favoriteButton.setText(activity.getString(R.string.unfavorite));
        } else {
            //not favorited
            //set the listener and text accordingly
            favoriteButton.setOnClickListener(favoriteOnClick);
            favoriteButton.setText(activity.getString(R.string.favorite));
        }
        
        overShootEnterAnimation = AnimationUtils.loadAnimation(activity, R.anim.overshoot_enter);
        
        chooseLayout = (BubbleLayout) LayoutInflater.from(context).inflate(R.layout.pp_story_choose_tooltip, parent, false);
        hasStoryBubble = chooseLayout.findViewById(R.id.hasStoryBubble);
        
        // The tooltip is built once and reused; its content view is chooseLayout, whose option
        // views bindViewsNew wires up.
        chooseTooltip = BubblePopupCreator.create(context, chooseLayout, null, false);
        chooseTooltip.setAnimationStyle(R.style.BubbleToolTipAnimation);
        
        fetchStoriesTask = new FetchStories();
        fetchStoriesTask.execute();
    }
    
    /**
     * Records an "action" entry of a marker text plus the username, stores the user's details at
     * index 0 of the favorites list, then switches the button so the next click goes to the
     * unfavorite path.
     */
    private void favoriteUser(InstagramUser user) {
        tinyDB.putString("action", "favorite‚‗‚" + user.getUsername());
        tinyDB.addFavoritedUser(new FavoritedUser(
                user.getUsername(),
                user.getProfile_pic_url(),
                user.getFull_name(),
                user.getPk() + ""
        ), 0);
        
        favoriteButton.setText(activity.getString(R.string.unfavorite));
        favoriteButton.setOnClickListener(unfavoriteOnClick);
    }
    
    void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * unfavoriteUser only opens the check dialog and leaves the button as it is, so the label
     * returns to "favorite" only when this method is called.
     */
    void unfavoriteUI() {
        favoriteButton.setText(activity.getString(R.string.favorite));
        favoriteButton.setOnClickListener(favoriteOnClick);
    }
    
    /**
     * Leaves stored favorites and the button untouched; it only shows the dialog with the name and
     * picture.
     */
    private void unfavoriteUser(InstagramUser user) {
        unfollowCheckDialog.show(user.getUsername(), user.getProfile_pic_url());
    }
    
    /**
     * Linear scan with an exact, case-sensitive match on username; an empty list gives false.
     */
    private boolean isFavorited(String username, ArrayList<FavoritedUser> favoritedList) {
        boolean favorited = false;
        for (FavoritedUser user : favoritedList) {
            if (user.getUsername().equals(username)) {
                favorited = true;
                break;
            }
        }
        return favorited;
    }
    
    /**
     * Returns the prebuilt holder after binding it, so all binding work happens here and
     * onBindViewHolder has nothing left to do.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        holder.bindViewsNew();
        return holder;
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    
    }
    
    @Override
    public int getItemCount() {
        return 1;
    }
    
    @Override
    public int getItemViewType(int position) {
        return PROFILE_TOP;
    }
    
    /**
     * mDelegate is used without a null check, so setDelegate must have run before either view is
     * clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.viewList) {
            mDelegate.listClicked();
        }
        else if (v.getId() == R.id.viewGrid) {
            mDelegate.gridClicked();
        }
    }
    
    /**
     * Shortens a count to at most three leading digits with a k or m suffix, using a comma before
     * a single truncated decimal digit; there is no rounding. Examples: 999 gives "999", 5600
     * gives "5,6k", 12034 gives "12k", 1990000 gives "1,9m", 123456789 gives "123m". Values below
     * 1000, negatives included, are returned unchanged.
     */
    private static String toStringRepresentation(int followers) {
        String str;
        if (followers >= 100_000_000) {
            str = String.valueOf(followers);
            str = str.substring(0, 3) + "m";
        }
        else if (followers >= 10_000_000) {
            str = String.valueOf(followers);
            // For 10,000,000 to 99,999,999 the third digit is the first decimal of the millions,
            // e.g. 12,500,000 gives "12,5m".
            int charint = Character.getNumericValue(str.charAt(2));
            
            if (charint == 0)
                str = str.substring(0, 2) + "m";
            else
                str = str.substring(0, 2) + "," + charint + "m";
        }
        else if (followers >= 1_000_000) {
            str = String.valueOf(followers);
            // For 1,000,000 to 9,999,999 the second digit is the decimal, e.g. 1,234,567 gives
            // "1,2m"; a zero digit drops the decimal, so 3,050,000 gives "3m".
            int charint = Character.getNumericValue(str.charAt(1));
            
            if (charint == 0)
                str = str.substring(0, 1) + "m";
            else
                str = str.substring(0, 1) + "," + charint + "m";
        }
        else if (followers >= 100_000) {
            // Six-digit counts show only their first three digits, so 456,789 gives "456k".
            str = String.valueOf(followers);
            str = str.substring(0, 3) + "k";
        }
        else if (followers >= 10_000) {
            str = String.valueOf(followers);
            int charint = Character.getNumericValue(str.charAt(2));
            
            if (charint == 0)
                str = str.substring(0, 2) + "k";
            else
                str = str.substring(0, 2) + "," + charint + "k";
        }
        else if (followers >= 1_000) {
            str = String.valueOf(followers);
            int charint = Character.getNumericValue(str.charAt(1));
            
            if (charint == 0)
                str = str.substring(0, 1) + "k";
            else
                str = str.substring(0, 1) + "," + charint + "k";
        }
        else
            str = String.valueOf(followers);
        
        return str;
    }
    
    /**
     * Holds the header views; the follower and following layouts are wired once in the
     * constructor, and everything else is set up in bindViewsNew.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        private Context context;
        private View itemView;
        private InstagramUser user;
        private ViewGroup topParent;
        private Activity activity;
        private FollowCountClickListener listener;
        
        HeaderHolder(InstagramUser user, View itemView, ViewGroup topParent,
                     Activity activity, FollowCountClickListener listener) {
            super(itemView);
            
            this.itemView = itemView;
            this.context = itemView.getContext();
            this.user = user;
            this.topParent = topParent;
            this.activity = activity;
            this.listener = listener;
            
            LinearLayout followersLayout = itemView.findViewById(R.id.followersCountLayout);
            LinearLayout followingLayout = itemView.findViewById(R.id.followingCountLayout);
            
            followersLayout.setOnClickListener(this);
            followingLayout.setOnClickListener(this);
        }
        
        /**
         * Loads the thumbnail and its blurred copy, fills the counts and name, builds the
         * full-size picture dialog and wires the tooltip options. It ends by clicking the
         * thumbnail, so the tooltip opens as soon as the header is bound.
         */
        void bindViewsNew() {
            
            BubbleCircleImageView profilePictureThumb = itemView.findViewById(R.id.profilePictureThumb);
            ImageView blurredCover = itemView.findViewById(R.id.blurredCover);
            TextView postCountField = itemView.findViewById(R.id.postCount);
            TextView followerField = itemView.findViewById(R.id.followersCount);
            TextView fullNameField = itemView.findViewById(R.id.userFullName);
            TextView followingField = itemView.findViewById(R.id.followingCount);
            
            AQuery ppThumbQuery = new AQuery(context);
            ppThumbQuery.id(profilePictureThumb)
                    .image(user.getProfile_pic_url(), true, true, 0, 0, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            profilePictureThumb.setImageBitmap(bm);
                            blurredCover.setImageBitmap(
                                    PreviewerUtils.blurBitmap(
                                            itemView.getContext(),
                                            bm,
                                            0.6f,
                                            1.8f,
                                            true
                                    )
                            );
                        }
                    });
            
            postCountField.setText(toStringRepresentation(user.getMedia_count()));
            followerField.setText(toStringRepresentation(user.getFollower_count()));
            followingField.setText(toStringRepresentation(user.getFollowing_count()));
            // An empty or null full name hides the field rather than leaving a blank line.
            if (!TextUtils.isEmpty(user.getFull_name())) {
                fullNameField.setText(user.getFull_name());
            }
            else {
                fullNameField.setVisibility(View.GONE);
            }
            
            SharedPreferences sharedPrefs = context.getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
            //query views by id
            BubbleLinearLayout optionPpLayout = chooseLayout.findViewById(R.id.optionPP);
            BubbleLinearLayout optionStoryLayout = chooseLayout.findViewById(R.id.optionStory);
            int[] location = new int[2];
            
            // Records the first time the tooltip is dismissed; once pp_clicked is true this
            // listener writes nothing more.
            chooseTooltip.setOnDismissListener(() -> {
                if (!sharedPrefs.getBoolean("pp_clicked", false)) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("pp_clicked", true);
                    editor.apply();
                }
            });
            
            //to show the swipe guide dialog
            boolean openedBefore = tinyDB.getBoolean("ppOpenedBefore", false);
            
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.big_pp_dialog, null);
            PhotoView bigProfilePic = dialogView.findViewById(R.id.bigProfilePic);
            ImageView closeButton = dialogView.findViewById(R.id.closeDialogView);
            Button downloadButton = dialogView.findViewById(R.id.downloadPPButton);
            
            // The flag is set when the dialog is built, not when it is opened, so the swipe guide
            // is included only in the first dialog ever built.
            if (!openedBefore) {
                tinyDB.putBoolean("ppOpenedBefore", true);
                //show the swipe card layout
                LinearLayout swipeLayout = dialogView.findViewById(R.id.swipeGuideLayout);
                swipeLayout.setVisibility(View.VISIBLE);
                MaterialButton ok = dialogView.findViewById(R.id.gotItBtn);
                ok.setOnClickListener(v -> {
                    swipeLayout.setVisibility(View.GONE);
                });
            }
            
            downloadButton.setOnClickListener(v -> {
                // Names the file with the current time in milliseconds, an underscore and the
                // username, e.g. "1700000000000_name.jpg", so repeated downloads get different
                // names.
                String fileName = System.currentTimeMillis() + "_" + user.getUsername() + ".jpg";
                
                HashMap<String, String> files = new HashMap<>();
                files.put(user.getHd_profile_pic_url_info().getUrl(), fileName);
                
                Utils.downloadFiles(activity, files, false, null);
            });
            
            final Dialog bigImageDialog;
            
            AQuery bigPpQuery = new AQuery(context);
            // The full-size picture starts loading now, before the dialog is shown, so it may
            // already be in place when the user opens it.
            bigPpQuery.id(bigProfilePic).image(user.getHd_profile_pic_url_info().getUrl(), true, true, 0, 0, null, 0);
            
            bigImageDialog = new Dialog(activity, R.style.ProfilePicDialog);
            
            bigImageDialog.setCancelable(true);
            bigImageDialog.setCanceledOnTouchOutside(true);
            // Transparent background with the window behind dimmed to 70 percent, so only the
            // picture and its controls stand out.
            if (bigImageDialog.getWindow() != null) {
                bigImageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                bigImageDialog.getWindow().getAttributes().windowAnimations = R.style.ProfilePicDialogAnimation;
                bigImageDialog.getWindow().getAttributes().dimAmount = 0.7f;
                bigImageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            
            bigImageDialog.setContentView(dialogView);
            
            profilePictureThumb.setOnClickListener(v -> {
                // Posting waits until the thumbnail is laid out, so its screen position and size
                // are known before the tooltip is placed.
                profilePictureThumb.post(() -> {
                    if (chooseTooltip.isShowing()) {
                        chooseTooltip.dismiss();
                    }
                    else {
                        profilePictureThumb.getLocationOnScreen(location);
                        // Centers the tooltip under the thumbnail, 5 pixels below it: with the
                        // thumbnail at x=100 and 80 wide and a tooltip 200 wide, x = 100 - 100 +
                        // 40 = 40.
                        chooseTooltip.showAtLocation(
                                profilePictureThumb,
                                Gravity.NO_GRAVITY,
                                location[0] - (chooseLayout.getMeasuredWidth() / 2) + (profilePictureThumb.getWidth() / 2),
                                location[1] + profilePictureThumb.getHeight() + 5
                        );
                        if (story != null && story.getReel() != null) {
                            // Setting the badge invisible and then visible before the animation
                            // replays the entrance each time the tooltip opens, but only once a
                            // reel is known.
                            hasStoryBubble.setVisibility(View.INVISIBLE);
                            hasStoryBubble.setVisibility(View.VISIBLE);
                            hasStoryBubble.startAnimation(overShootEnterAnimation);
                        }
                    }
                });
            });
            
            // Opens the tooltip straight away through the listener above.
            profilePictureThumb.performClick();
            
            bigImageDialog.setOnDismissListener(dialog -> {
                // After the big picture closes, an ad is shown when the application says one is
                // due.
                boolean show = ((BratenixApplication) itemView.getContext().getApplicationContext()).shouldShowAd();
                if (show && itemView.getContext() != null && itemView.getContext().getApplicationContext() != null)
                    ((BratenixApplication) itemView.getContext().getApplicationContext()).showAfterProfilePicAd();
            });
            
            closeButton.setOnClickListener(view -> {
                if (bigImageDialog.isShowing())
                    bigImageDialog.dismiss();
            });
            
            // Closes the tooltip first, then shows the dialog and scales the picture up from its
            // center over 400 ms with an overshoot.
            optionPpLayout.setOnClickListener(v -> {
                chooseTooltip.dismiss();
                
                bigImageDialog.show();
                
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(400);
                scaleAnimation.setInterpolator(new OvershootInterpolator());
                bigProfilePic.startAnimation(scaleAnimation);
            });
            
            // While the fetch is still running, this only shows the loading dialog; onPostExecute
            // sees that the dialog is showing and opens the stories or shows a toast. In any other
            // state than running or finished, the click does nothing.
            optionStoryLayout.setOnClickListener(v -> {
                if (fetchStoriesTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadingDialog.show();
                }
                else if (fetchStoriesTask.getStatus() == AsyncTask.Status.FINISHED) {
                    if (story != null && story.getReel() != null) {
                        chooseTooltip.dismiss();
                        
                        // The stories screen receives a list holding this one reel, wrapped in a
                        // StoryReelPackage.
                        ArrayList storyFeedResults = new ArrayList<>();
                        storyFeedResults.add(story.getReel());
                        
                        Intent i = new Intent(this.activity, StoriesActivity.class);
                        i.putExtra("storyFeedResults", new StoryReelPackage(storyFeedResults));
                        this.activity.startActivity(i);
                    }
                    else {
                        // No reel can mean a private account, which FetchStories never queries, or
                        // a public one with no current story, so the toast text is chosen to
                        // match.
                        if (user.is_private())
                            Toast.makeText(activity, activity.getString(R.string.private_no_story), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(activity, activity.getString(R.string.public_no_story), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.followersCountLayout) {
                listener.followersClicked();
            }
            else if (v.getId() == R.id.followingCountLayout) {
                listener.followingClicked();
            }
        }
        
    }
    
    /**
     * Runs the story request off the main thread; onPostExecute then publishes the result to the
     * shared story field on the main thread.
     */
    private class FetchStories extends AsyncTask<Void, Void, Void> {
        
        InstagramUserStoryFeedResult storyResult;
        
        @Override
        protected Void doInBackground(Void... voids) {
            // No request is made when the API is not available or the user is private, so
            // storyResult stays null and the no-story path follows.
            if (InstagramAPI.getInstagramApi() != null && user != null && !user.is_private()) {
                try {
                    storyResult = InstagramAPI.getInstagramApi().sendRequest(new InstagramUserStoryFeedRequest(user.getPk() + ""));
                } catch (IOException e) {
                    // A failed request is only logged; storyResult stays null and is treated as no
                    // story.
                    e.printStackTrace();
                }
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void unused) {
            story = storyResult;
            // When a reel exists the tooltip badge is shown at once, and if the user already
            // tapped the story option while waiting, the stories screen is opened here in place of
            // that click.
            if (story != null && story.getReel() != null) {
                hasStoryBubble.setVisibility(View.VISIBLE);
                hasStoryBubble.startAnimation(overShootEnterAnimation);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    ArrayList storyFeedResults = new ArrayList<>();
                    storyFeedResults.add(story.getReel());
                    
                    Intent i = new Intent(activity, StoriesActivity.class);
                    i.putExtra("storyFeedResults", new StoryReelPackage(storyFeedResults));
                    activity.startActivity(i);
                }
            }
            else {
                // Without a reel, a toast appears only when the user was waiting on the loading
                // dialog; otherwise the result is kept silently for later clicks.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    if (user.is_private())
                        Toast.makeText(activity, activity.getString(R.string.private_no_story), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(activity, activity.getString(R.string.public_no_story), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
}
