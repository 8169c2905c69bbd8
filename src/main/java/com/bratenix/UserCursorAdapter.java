/*
 * Binds each cursor row to a user list item by reading fixed column positions: 1 username, 2
 * display name, 3 picture URL, 4 verified flag. The from/to mapping passed to the superclass is
 * not used by this bindView. The picture loads asynchronously through AQuery with a default
 * avatar, and the callback swaps the loaded bitmap for a circular drawable.
 */
package com.bratenix;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

public class UserCursorAdapter extends SimpleCursorAdapter {
    private Context context = null;
    private String[] fromList;

    public UserCursorAdapter(Context context, int layout, Cursor cur, String[] from, int[] to, int flag) {
        super(context, layout, cur, from, to, flag);
        this.context = context;
        fromList = from;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        ImageView profilePicView = view.findViewById(R.id.profilePicture);
        ImageView isVerified = view.findViewById(R.id.isVerified);
        TextView usernameView = view.findViewById(R.id.sv_username);
        TextView nameView = view.findViewById(R.id.sv_name);
        // Column 0 is skipped, and columns 1 to 4 must exist in the cursor's projection.
        usernameView.setText(cursor.getString(1));
        nameView.setText(cursor.getString(2));
        // Only the exact string "true" shows the badge; column 4 must hold a non-null value here.
        // Any other value makes the badge INVISIBLE, so it keeps its space in the layout.
        if (cursor.getString(4).equals("true")) {
            isVerified.setVisibility(View.VISIBLE);
        } else {
            isVerified.setVisibility(View.INVISIBLE);
        }
        AQuery androidAQuery = new AQuery(context);
        // Arguments: URL from column 3, memory and file caching on, no target width, and
        // default_avatar as the fallback when loading fails.
        androidAQuery.id(profilePicView).image(cursor.getString(3), true, true, 0, R.drawable.default_avatar, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                // The superclass call sets the plain bitmap first; the rounded drawable below then
                // replaces it.
                super.callback(url, iv, bm, status);
                // a failed load delivers no bitmap
                if (bm == null) {
                    return;
                }
                // Uses the bindView context parameter, captured by the callback.
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bm);
                // Radius is half the longer side; for example, a 200x150 bitmap gives 100. Circular
                // mode comes after it, since setting a radius turns that mode off.
                roundedBitmapDrawable.setCornerRadius(Math.max(bm.getWidth(), bm.getHeight()) / 2.0f);
                roundedBitmapDrawable.setCircular(true);
                profilePicView.setImageDrawable(roundedBitmapDrawable);
            }
        });
    }
}
