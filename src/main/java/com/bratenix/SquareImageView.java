/*
 * ImageView whose height always matches its measured width, making it a square sized by the width
 * its parent allows.
 */
package com.bratenix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // measure with the width spec for both sides, then force a square if needed

        int width = this.getMeasuredWidth();

        // If the height still differs after measuring, for example 300 by 280, the height is set
        // to the width, giving 300 by 300.
        if (width != this.getMeasuredHeight()) {
            setMeasuredDimension(width, width);
        }
    }

}
