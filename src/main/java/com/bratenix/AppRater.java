/*
 * Counts app launches in the private "apprater" preferences and, once enough launches have passed,
 * shows a rating dialog whose buttons decide whether it ever returns. app_launched must run on
 * each launch: it bumps the counter, records the first-launch time once, and resets the counter
 * before showing the dialog. The dialog gets the same editor, and its confirm and "no" buttons set
 * dontshowagain and commit.
 */
package com.bratenix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Prompts the user to rate the app after a number of launches.
 */
class AppRater {
    static final String APP_PNAME = "com.bratenix";

    /**
     * At zero days the time check adds nothing, so the launch count alone decides when the prompt
     * appears.
     */
    private static final int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private static final int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

    static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the user has rated or refused, return before the counter or first-launch time are
        // touched.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no time was ever stored, so the first run saves the current time as the base
        // for the day check.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // Resetting makes the prompt recur: shown on launch 3, the counter restarts and
                // reaches 3 again on launch 6 if the user chose "later".
                editor.putLong("launch_count",0);
                showRateDialog(context,editor);
            }
        }

        // Saves the counter and first-launch time asynchronously; the dialog's buttons later
        // commit through this same editor.
        editor.apply();
    }

    private static void showRateDialog(final Context context, final android.content.SharedPreferences.Editor editor) {
        final SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE);

        alertDialog.setTitleText(context.getString(R.string.rate_title));
        alertDialog.setContentText(context.getString(R.string.rate_content));
        alertDialog.setCustomImage(R.drawable.starsmin);
        alertDialog.setConfirmText(context.getString(R.string.rate_confirm));
        alertDialog.setConfirmClickListener(sDialog -> {
            editor.putBoolean("dontshowagain", true);
            // commit writes the flag synchronously before the store app is opened.
            editor.commit();
            // Thrown on a device with no store app.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
            } catch (ActivityNotFoundException e) {
                DebugLog.e("AppRater", e.getMessage());
            }
            alertDialog.dismissWithAnimation();
        });
        alertDialog.setNeutralText(context.getString(R.string.rate_later));
        alertDialog.setNeutralClickListener(sweetAlertDialog -> alertDialog.dismissWithAnimation());
        alertDialog.setCancelText(context.getString(R.string.rate_no));
        alertDialog.setCancelClickListener(sDialog -> {
            if (editor != null) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }
            alertDialog.dismissWithAnimation();
        });
        alertDialog.show();
    }
}
