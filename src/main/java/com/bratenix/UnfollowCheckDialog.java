/*
 * Builds one confirmation dialog in the constructor and reuses it for every show. show stores the
 * username, fills in the question text and avatar, then displays the dialog. Each of the two
 * layouts reports to the listener first and then dismisses. The unfavorite callback receives the
 * username from the latest show call, so show must run before that tap can deliver a non-null
 * name.
 */
package com.bratenix;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import de.hdodenhof.circleimageview.CircleImageView;

public class UnfollowCheckDialog {
    private Context context;
    /**
     * Written only by show and read by the unfavorite click handler; it stays null until show is
     * called once.
     */
    private String username;
    private Dialog dialog;
    private View dialogView;

    UnfollowCheckDialog(Context context, final ActionListener actionListener) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.unfollow_check_dialog, null);
        LinearLayout cancelLayout = dialogView.findViewById(R.id.cancelLayout);
        LinearLayout unfavoriteLayout = dialogView.findViewById(R.id.unfavoriteLayout);
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setCancelable(true);
        // getWindow can return null, so the animation, background and dim settings are applied
        // only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The 0.7 dim level takes effect only together with the FLAG_DIM_BEHIND flag added
            // next.
            dialog.getWindow().getAttributes().dimAmount = 0.7f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.setContentView(dialogView);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.cancel();
                dismiss();
            }
        });
        unfavoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the username stored by the most recent show, not one fixed at
                // construction.
                actionListener.unfavorite(username);
                dismiss();
            }
        });
    }

    public View getDialogView() {
        return dialogView;
    }

    public void show(String username, String imageUrl) {
        this.username=username;
        ((TextView) dialogView.findViewById(R.id.askView)).setText(Utils.getText(context, R.string.sure_to_unfollow_ask, username));
        CircleImageView userPPView = dialogView.findViewById(R.id.userPPView);
        AQuery aq = new AQuery(context);
        // Loads the avatar with memory and file caching on; the zeros give no target width,
        // fallback image or animation.
        aq.id(userPPView).image(imageUrl, true, true, 0, 0, null, 0);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    interface ActionListener {
        void cancel();

        void unfavorite(String username);
    }
}
