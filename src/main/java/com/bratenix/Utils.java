/*
 * Static helpers for an Android app that shows Instagram posts, saves their media and hands it to
 * other apps. Media URLs and file names travel as a map from URL to file name.
 * getDownloadItemsFromFeedItem builds that map from a post, and downloadFiles or the repost
 * methods download the files with PRDownloader into a folder from getExternalDirPath. Every method
 * that writes to storage first checks write permission; the repost and download paths ask for it
 * and stop, so the user must trigger the action again once it is granted. The nested AsyncTasks
 * fetch a post or user on a background thread, then open the matching screen unless the starting
 * context is gone.
 */
package com.bratenix;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.bratenix.api.requests.InstagramFeedItemRequest;
import com.bratenix.api.requests.InstagramSearchUsernameRequest;
import com.bratenix.api.requests.payload.InstagramCarouselMedia;
import com.bratenix.api.requests.payload.InstagramFeedItem;
import com.bratenix.api.requests.payload.InstagramFeedResult;
import com.bratenix.api.requests.payload.InstagramSearchUsernameResult;
import com.bratenix.api.requests.payload.InstagramUser;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final public class Utils {
    /**
     * Request code passed to requestPermissions, so the activity's permission result callback
     * receives 1 for this storage request.
     */
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL = 1;

    /**
     * Holds only static members, so no instance is ever made.
     */
    private Utils() {
    }

    /**
     * The File round trip drops the trailing slash, so the result is "<external storage>/Bratenix"
     * and callers append "/temp" or a file name with their own separator.
     */
    static String getExternalDirPath(Context context) {
        String rootPath = Environment.getExternalStorageDirectory() + "/Bratenix/";
        File f = new File(rootPath);
        return f.getAbsolutePath();
    }

    private static int fileProgressPercentage(long currentBytes, long totalBytes) {
        // Integer math keeps the percentage whole: 512 of 2048 bytes gives 51200 / 2048 = 25. A
        // count of -1 in either argument replaces the result with -1, which the progress listener
        // in downloadFiles skips.
        int result = (int) ((currentBytes * 100)/totalBytes);
        if(currentBytes == -1 || totalBytes == -1){
            result = -1;
        }
        return result;
    }

    static int slashCount(String url) {
        // Counts slashes by removing them and comparing lengths, e.g. "a/b/c" is 5 characters and
        // "abc" is 3, giving 2.
        return url.length() - url.replace("/", "").length();
    }

    static boolean isViewInBounds(View view, int x, int y) {
        Rect outRect = new Rect();
        int[] location = new int[2];
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        // The drawing rect is in the view's own coordinates, so shifting it by the view's screen
        // position lets x and y be raw screen coordinates; a 50x40 view at (100, 200) becomes
        // (100, 200, 150, 240) and contains (120, 210).
        outRect.offset(location[0], location[1]);
        return outRect.contains(x, y);
    }

    static void vibrate(Vibrator vibrator) {

        if (vibrator == null)
            return;


        // API 26 and later need a VibrationEffect; older releases take the same 12 ms duration
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(12, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(12);
        }
    }

    /**
     * Shares only the first entry of downloadItems, so the map must hold at least one entry or
     * next() throws NoSuchElementException. The file goes into the temp subfolder, which
     * clearTemporaryFiles empties later.
     */
    public static void repostFeedItem(Activity activity, Context context, HashMap<String, String> downloadItems, InstagramFeedItem feedItem) {

        // Without permission the request is shown and nothing is downloaded; the caller sees no
        // result.
        if (!hasWritePermissionAsk(activity)) {
            return;
        }

        Map.Entry<String, String> stringStringEntry = downloadItems.entrySet().iterator().next();
        String url = stringStringEntry.getKey();
        String fileName = stringStringEntry.getValue();
        LoadingDialog loadingDialog = new LoadingDialog(activity);

        // The loading dialog appears only when the download actually starts or resumes, and each
        // callback below dismisses it.
        PRDownloader.download(url, getExternalDirPath(context) + "/temp", fileName)
                .build()
                .setOnStartOrResumeListener(loadingDialog::show)
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        loadingDialog.dismiss();
                        // Rebuilds the same path the download was written to, "<external
                        // dir>/temp/<fileName>".
                        String url = getExternalDirPath(context) + "/temp/" + fileName;

                        // A FileProvider content URI lets the receiving app read the file; the
                        // authority is the package name plus a fixed suffix, which must match the
                        // provider declared for this app.
                        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", new File(url));

                        // Records the plain file path on the post so later code can find the saved
                        // copy.
                        feedItem.setLocalFileUrl(url);

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The MIME type follows the extension from getDownloadItemsFromFeedItem; a
                        // name ending in neither "jpg" nor "mp4" leaves the type unset.
                        if (fileName.endsWith("jpg")) {
                            shareIntent.setType("image/jpeg");
                        } else if (fileName.endsWith("mp4")) {
                            shareIntent.setType("video/mp4");
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                        activity.startActivity(Intent.createChooser(shareIntent, "Share"));
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        loadingDialog.dismiss();
                        DebugLog.i("bilgi", "error:" + error.toString());
                    }
                });

    }

    /**
     * Same download and share flow as repostFeedItem, except the result is stored on a HistoryUser
     * as a content URI, and a null historyUser is allowed.
     */
    static void repostHistoryUser(Activity activity, Context context, HashMap<String, String> downloadItems, HistoryUser historyUser) {

        if (!hasWritePermissionAsk(activity)) {
            return;
        }

        Map.Entry<String, String> stringStringEntry = downloadItems.entrySet().iterator().next();
        String url = stringStringEntry.getKey();
        String fileName = stringStringEntry.getValue();
        LoadingDialog loadingDialog = new LoadingDialog(activity);


        PRDownloader.download(url, getExternalDirPath(context) + "/temp", fileName)
                .build()
                .setOnStartOrResumeListener(loadingDialog::show)
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        loadingDialog.dismiss();
                        String url = getExternalDirPath(context) + "/temp/" + fileName;

                        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                                .getPackageName() + ".my.package.name.provider", new File(url));

                        if (historyUser != null)
                            historyUser.setLocalFileUri(uri);

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        if (fileName.endsWith("jpg")) {
                            shareIntent.setType("image/jpeg");
                        } else if (fileName.endsWith("mp4")) {
                            shareIntent.setType("video/mp4");
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                        activity.startActivity(Intent.createChooser(shareIntent, "Share"));
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        loadingDialog.dismiss();
                        DebugLog.i("bilgi", "error:" + error.toString());
                    }
                });

    }

    /**
     * Uses the non-asking permission check, so without permission it returns quietly instead of
     * raising a request.
     */
    static void clearTemporaryFiles(Activity activity, Context context) {

        if (!hasWritePermissionDontAsk(activity)) {
            return;
        }

        File dir = new File(getExternalDirPath(context) + "/temp");
        try {
            // A missing folder is skipped; any exception while listing or deleting is swallowed,
            // leaving files in place.
            if (dir.isDirectory()) {

                for (File file : dir.listFiles())
                    file.delete();

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keys are URLs and values are file names, in insertion order so that numbering follows the
     * post. The types are FeedAdapter's list or grid item types; any other type gives an empty map.
     * Identical URLs collapse into one entry.
     */
    public static LinkedHashMap<String, String> getDownloadItemsFromFeedItem(InstagramFeedItem feedItem, int feedItemType) {

        // Insertion order matters because downloadFiles numbers album files in iteration order.
        LinkedHashMap<String, String> downloadItems = new LinkedHashMap<>();

        switch (feedItemType) {
            // image feed item types
            case FeedAdapter.GRID_ITEM_PHOTO:
            case FeedAdapter.LIST_ITEM_PHOTO:
                downloadItems.put(feedItem.getImage_versions2().getCandidates().get(0).getUrl(), System.currentTimeMillis() + "_" + feedItem.getUser().getUsername() + ".jpg");
                break;


            // video feed item types
            case FeedAdapter.GRID_ITEM_VIDEO:
            case FeedAdapter.LIST_ITEM_VIDEO:
                downloadItems.put(feedItem.getVideo_versions().get(0).getUrl(), System.currentTimeMillis() + "_" + feedItem.getUser().getUsername() + ".mp4");
                break;

            // carousel feed item types
            case FeedAdapter.GRID_ITEM_CAROUSEL:
            case FeedAdapter.LIST_ITEM_CAROUSEL:
                List<InstagramCarouselMedia> carousel_media = feedItem.getCarousel_media();
                // Positions count from 1 so file names read "_1", "_2" and so on; a media type
                // other than 1 or 2 adds nothing but still uses up its number, leaving a gap.
                for (int i = 1; i <= carousel_media.size(); i++) {
                    InstagramCarouselMedia instagramCarouselMedia = carousel_media.get(i - 1);
                    // Each name takes its own currentTimeMillis, so items of one carousel can
                    // carry different timestamps.
                    if (instagramCarouselMedia.getMedia_type() == 1) {
                        downloadItems.put(instagramCarouselMedia.getImage_versions2().getCandidates().get(0).getUrl(), System.currentTimeMillis() + "_" + feedItem.getUser().getUsername() + "_" + i + ".jpg");
                    } else if (instagramCarouselMedia.getMedia_type() == 2) {
                        downloadItems.put(instagramCarouselMedia.getVideo_versions().get(0).getUrl(), System.currentTimeMillis() + "_" + feedItem.getUser().getUsername() + "_" + i + ".mp4");

                    }
                }

                break;
        }
        return downloadItems;
    }

    /**
     * Returns null when downloading is disabled in TinyDB or write permission is missing;
     * otherwise returns the PRDownloader ids in the map's iteration order. All downloads are
     * queued in this loop at once, and the shared DownloadDialog counts finished files to know
     * when the last one is done.
     */
    static ArrayList<Integer> downloadFiles(Activity activity, HashMap<String, String> downloadItems, boolean isAlbumDownload, DownloadListener downloadListener) {

        // The "downloadEnabled" flag defaults to false, so nothing downloads until it has been
        // stored as true.
        if (!new TinyDB(activity.getBaseContext()).getBoolean("downloadEnabled", false)) {
            return null;
        }


        if (!hasWritePermissionAsk(activity)) {
            return null;
        }

        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        if (downloadListener != null)
            downloadListener.started();

        // The dialog is told the total so it can show progress as file N of size.
        DownloadDialog downloadDialog = new DownloadDialog(activity, downloadItems.size());


        LinearLayout cancelLayout = downloadDialog.getDialogView().findViewById(R.id.cancelLayout);
        // A one-element array so the lambdas below can set the flag, which a plain local variable
        // cannot be.
        final boolean[] cancelled = {false};

        ArrayList<Integer> downloadIDs = new ArrayList<>();

        int i = 1;
        for (Map.Entry<String, String> stringStringEntry : downloadItems.entrySet()) {

            if (cancelled[0]) {
                downloadDialog.dismiss();
                break;
            }


            String downloadUrl = stringStringEntry.getKey();
            String fileName = stringStringEntry.getValue();

            // Album downloads add the position before the extension: "123_user.jpg" as item 2
            // becomes "123_user_2.jpg". The name must contain a dot, or lastIndexOf returns -1 and
            // substring fails.
            if (isAlbumDownload) {
                int dotIndex = fileName.lastIndexOf('.');
                fileName = fileName.substring(0, dotIndex) + "_" + i + "." + fileName.substring(dotIndex + 1);
            }


            // Album and single files both go straight into the Bratenix folder, not the temp
            // subfolder used for reposting.
            int downloadId = PRDownloader.download(downloadUrl, getExternalDirPath(activity), fileName)
                    .build()
                    .setOnStartOrResumeListener(() -> {
                        loadingDialog.dismiss();
                        downloadDialog.show();
                    })
                    .setOnProgressListener(progress -> {
                        int percent = fileProgressPercentage(progress.currentBytes, progress.totalBytes);
                        if (percent != -1) {
                            downloadDialog.setProgress(percent);
                        }
                    }).setOnCancelListener(() -> {
                        if (downloadListener != null)
                            downloadListener.canceled();
                        cancelled[0] = true;
                        downloadDialog.dismiss();
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {

                            // getCurrentFileNumber acts as a finished-file counter shared by all
                            // downloads; when it equals the total, this completion is treated as
                            // the last and the summary dialog opens.
                            if (downloadDialog.getCurrentFileNumber() == downloadItems.size()) {

                                if (downloadListener != null)
                                    downloadListener.completed();

                                downloadDialog.dismiss();

                                DownloadedDialog downloadedDialog = new DownloadedDialog(activity);
                                LinearLayout showDownloaded = downloadedDialog.getDialogView().findViewById(R.id.showDownloadedLayout);
                                LinearLayout doneLayout = downloadedDialog.getDialogView().findViewById(R.id.doneLayout);
                                downloadedDialog.show();

                                showDownloaded.setOnClickListener(view1 -> {
                                    if (downloadListener != null)
                                        downloadListener.showDownloadedClicked();
                                    downloadedDialog.dismiss();
                                    Intent intent = new Intent(activity, DownloadedActivity.class);
                                    // 0 opens the image tab, 1 the video tab
                                    intent.putExtra("startingTab", (downloadUrl.contains(".jpg") ? 0 : 1));
                                    activity.startActivity(intent);
                                });

                                doneLayout.setOnClickListener(view1 -> {
                                    if (downloadListener != null)
                                        downloadListener.doneClicked();
                                    downloadedDialog.dismiss();
                                });

                            } else if (downloadDialog.getCurrentFileNumber() < downloadItems.size()) {
                                // An earlier completion only moves the counter on, e.g. from 1 to
                                // 2 of 3.
                                downloadDialog.setCurrentFileNumber(downloadDialog.getCurrentFileNumber() + 1);
                            } else {
                                // A counter already above the total closes the dialog without
                                // another summary.
                                downloadDialog.dismiss();
                            }
                        }

                        // An error is reported once per failing file and does not advance the
                        // counter, so the summary dialog will not appear for that batch.
                        @Override
                        public void onError(com.downloader.Error error) {
                            if (downloadListener != null)
                                downloadListener.error();
                            loadingDialog.dismiss();
                            DebugLog.i("bilgi", "error:" + error);
                        }
                    });
            // The click listener is set again on each pass, so the one that stays bound carries
            // the last entry's downloadId.
            cancelLayout.setOnClickListener(view -> {
                // Album downloads cancel every PRDownloader download, not only those from this
                // call.
                if (isAlbumDownload) {
                    PRDownloader.cancelAll();
                } else {
                    PRDownloader.cancel(downloadId);
                }
                cancelled[0] = true;
                downloadDialog.dismiss();
            });

            downloadIDs.add(downloadId);
            i++;
        }
        // Closes the loading dialog if no download has started yet; the progress dialog takes over
        // once one does.
        loadingDialog.dismiss();
        return downloadIDs;
    }

    /**
     * Callbacks for downloadFiles: started fires once before any download, completed when the last
     * file is counted, error per failing file, canceled on cancel, and the two click callbacks
     * come from the summary dialog.
     */
    interface DownloadListener {
        void started();

        void canceled();

        void completed();

        void error();

        void showDownloadedClicked();

        void doneClicked();
    }

    /**
     * String arguments are HTML-escaped, for example "a<b" becomes "a&lt;b", so they cannot add
     * markup. The resource is turned into HTML first so its styling survives String.format.
     */
    public static CharSequence getText(Context context, int resId, Object... args) {
        // Replaces entries in the caller's args array in place.
        for (int n = 0; n < args.length; n++) {
            args[n] = args[n] instanceof String ? TextUtils.htmlEncode((String) args[n]) : args[n];
        }
        // Html.toHtml turns the styled resource text into markup, String.format fills the escaped
        // arguments, and Html.fromHtml turns it back into styled text.
        return removeTrailingLineFeed(Html.fromHtml(String.format(
                Html.toHtml(new SpannedString(context.getText(resId))), args)));
    }

    /**
     * Strips every trailing line feed the HTML round trip leaves; the text must be non-empty,
     * since charAt(-1) would throw.
     */
    private static CharSequence removeTrailingLineFeed(CharSequence text) {
        while (text.charAt(text.length() - 1) == '\n') {
            text = text.subSequence(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Converts using the screen density and truncates, e.g. 1.5 dp at density 1.5 is 2.25 px,
     * returned as 2.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Only reports whether write permission is granted, never prompting the user.
     */
    private static boolean hasWritePermissionDontAsk(Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when permission is already granted; otherwise it starts the system request
     * and returns false at once, before the user answers.
     */
    private static boolean hasWritePermissionAsk(final Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            DebugLog.i("ilginç_izin", "depolamaya yazma iznimiz yok");

            // Both branches make the same request; only the log message differs.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DebugLog.i("ilginç_izin", "açıklama göstermeliyiz");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL);

            } else {
                DebugLog.i("ilginç_izin", "açıklamaya gerek yok, izni iste");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL);
            }
            return false;
        }
        return true;
    }

    /**
     * The post is passed as an intent extra, with fromProfile telling FeedItemActivity where it
     * was opened from.
     */
    static void openFeedItemActivity(Context context, int feedItemType, InstagramFeedItem feedItem, boolean fromProfile) {
        Intent intent = new Intent(context, FeedItemActivity.class);
        intent.putExtra("feedItemType", feedItemType);
        intent.putExtra("feedItem", feedItem);
        intent.putExtra("fromProfile", fromProfile);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // NEW_TASK lets this start an activity from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True when a task's screen is gone: its context was collected, or its activity destroyed
     * and any dialog's window with it.
     */
    static boolean isScreenGone(Context context) {
        return context == null || (context instanceof Activity && ((Activity) context).isDestroyed());
    }

    /**
     * Looks up a post by media id in the background and opens it in FeedItemActivity. The context
     * is held weakly so the task does not keep a closed screen alive.
     */
    static class FetchPost extends AsyncTask<Void, Void, InstagramFeedResult> {

        /**
         * Held weakly, so every get() may return null once the screen is collected.
         */
        private WeakReference<Context> weakContext;
        private String media_id;
        private LoadingDialog loadingDialog;

        FetchPost(Context context, String media_id) {
            this.media_id = media_id;
            this.weakContext = new WeakReference<>(context);
            loadingDialog = new LoadingDialog(weakContext.get());
        }

        @Override
        protected void onPreExecute() {

            // With no connection the task is cancelled before the request runs; a cancelled
            // AsyncTask never reaches onPostExecute.
            if (!InternetConnection.isConnected(weakContext.get())) {
                Toast.makeText(weakContext.get(), weakContext.get().getResources().getString(R.string.check_your_connection), Toast.LENGTH_SHORT).show();
                cancel(true);
            } else {
                loadingDialog.show();
            }
        }

        @Override
        protected InstagramFeedResult doInBackground(Void... voids) {
            InstagramFeedResult feedResult = null;
            try {

                // An IOException leaves the result null, which onPostExecute treats as nothing to
                // open.
                feedResult = InstagramAPI.getInstagramApi().sendRequest(new InstagramFeedItemRequest(media_id));

            } catch (IOException e) {
                e.printStackTrace();
            }
            return feedResult;
        }

        @Override
        protected void onPostExecute(InstagramFeedResult instagramFeedResult) {
            // A screen left or rotated meanwhile took the dialog's window with it, so nothing is
            // dismissed or opened for it.
            if (isScreenGone(weakContext.get())) {
                return;
            }
            loadingDialog.dismiss();
            // Only the first item of a non-empty result is used; otherwise the loading dialog is
            // closed and nothing opens.
            if (instagramFeedResult != null && instagramFeedResult.getItems() != null && !instagramFeedResult.getItems().isEmpty()) {
                InstagramFeedItem feedItem = instagramFeedResult.getItems().get(0);

                // media type 1 = image, 2 = video, 8 = carousel
                int feedType = -1;
                // Any media type other than 1, 2 or 8 leaves feedType at -1, and the post still
                // opens with that type.
                if (feedItem.getMedia_type() == 1) {
                    feedType = FeedAdapter.LIST_ITEM_PHOTO;
                } else if (feedItem.getMedia_type() == 2) {
                    feedType = FeedAdapter.LIST_ITEM_VIDEO;
                } else if (feedItem.getMedia_type() == 8) {
                    feedType = FeedAdapter.LIST_ITEM_CAROUSEL;
                }

                // Opens as a list item type, and fromProfile is false since the post came from a
                // lookup.
                openFeedItemActivity(weakContext.get(), feedType, feedItem, false);
            }

        }
    }

    /**
     * Looks up a user by username in the background and opens ProfileActivity with the result,
     * following the same connection check and screen-gone rule as FetchPost.
     */
    public static class FetchUser extends AsyncTask<Void, Void, InstagramUser> {

        private WeakReference<Context> weakContext;
        private String username;
        private LoadingDialog loadingDialog;

        public FetchUser(Context context, String username) {
            this.weakContext = new WeakReference<>(context);
            this.username = username;
            this.loadingDialog = new LoadingDialog(weakContext.get());
        }

        @Override
        protected void onPreExecute() {

            if (!InternetConnection.isConnected(weakContext.get())) {
                Toast.makeText(weakContext.get(), weakContext.get().getResources().getString(R.string.check_your_connection), Toast.LENGTH_SHORT).show();
                cancel(true);
            } else {
                loadingDialog.show();
            }
        }

        @Override
        protected InstagramUser doInBackground(Void... voids) {
            InstagramUser instagramUser = null;
            try {
                InstagramSearchUsernameResult instagramSearchUsernameResult = InstagramAPI.getInstagramApi().
                        sendRequest(new InstagramSearchUsernameRequest(username));

                // A null search result or an IOException both leave the user null, so no profile
                // opens.
                if (instagramSearchUsernameResult != null)
                    instagramUser = instagramSearchUsernameResult.getUser();


            } catch (IOException e) {
                e.printStackTrace();
            }
            return instagramUser;
        }

        @Override
        protected void onPostExecute(InstagramUser instagramUser) {
            // A screen left or rotated meanwhile took the dialog's window with it, so nothing is
            // dismissed or opened for it.
            if (isScreenGone(weakContext.get())) {
                return;
            }
            loadingDialog.dismiss();
            if (instagramUser != null) {
                Intent intent = new Intent(weakContext.get(), ProfileActivity.class);
                intent.putExtra("user", instagramUser);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // No NEW_TASK flag is added, so the context is expected to be an Activity.
                weakContext.get().startActivity(intent);
            }
        }
    }

    /**
     * Opens the post in the installed Instagram app, or shows a toast when that app is absent.
     */
    static void openFeedItemInInstagram(Context context, Activity activity, InstagramFeedItem feedItem) {

        PackageManager packageManager = context.getPackageManager();
        // The app counts as installed only when the package manager can build a launch intent for
        // its package.
        boolean hasInstagram = (packageManager.getLaunchIntentForPackage("com.instagram.android") != null);
        if (hasInstagram) {

            try {
                // The post's short code goes into the post path, and setPackage makes the view
                // intent open in the Instagram app rather than a browser.
                Uri uri = Uri.parse("https://instagram.com/p/" + feedItem.getCode() + "/");
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                instagramIntent.setPackage("com.instagram.android");

                instagramIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(instagramIntent);
            } catch (ActivityNotFoundException e) {
                // The app can be present yet not handle the link; the failure is logged and
                // nothing is shown to the user.
                DebugLog.e("hata", e.getMessage());
            }

        } else {
            Toast.makeText(context, context.getString(R.string.insta_not_installed), Toast.LENGTH_SHORT).show();
        }
    }
}
