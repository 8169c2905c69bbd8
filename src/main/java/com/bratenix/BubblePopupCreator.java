/*
 * Wraps a given BubbleLayout in a wrap-content PopupWindow that uses the dialog animation and
 * reacts to outside touches, optionally setting the text of its R.id.text child first.
 */
package com.bratenix;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daasuu.bl.BubbleLayout;

public class BubblePopupCreator {
    /**
     * When isSetText is false, text is ignored and the layout keeps its own.
     */
    public static PopupWindow create(Context context, BubbleLayout view, String text, boolean isSetText){
        if (isSetText){
            TextView txt = view.findViewById(R.id.text);
            txt.setText(text);
        }

        // Measuring with unspecified specs gives the view its natural size before the popup shows.
        view.measure(0, 0);

        PopupWindow popup = new PopupWindow(context);
        popup.setContentView(view);
        popup.setOutsideTouchable(true);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_transparent));

        return popup;
    }
}
