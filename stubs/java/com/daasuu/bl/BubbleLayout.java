// Stand-in for daasuu's BubbleLayout library (not served): the frame of a speech-bubble tooltip,
// drawn here as the plain background its layout gives it.
package com.daasuu.bl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    public BubbleLayout(Context context) {
        super(context);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
