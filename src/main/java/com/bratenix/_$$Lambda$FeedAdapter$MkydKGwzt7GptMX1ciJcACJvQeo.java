package com.bratenix;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratenix.api.requests.payload.InstagramFeedItem;

import java.util.HashMap;

/**
 * Touch listener that keeps thirteen captured values and passes them to FeedAdapter in exactly the
 * constructor's order, followed by the view and event. The adapter method's return value decides
 * whether the touch is consumed.
 */
public final /* synthetic */ class _$$Lambda$FeedAdapter$MkydKGwzt7GptMX1ciJcACJvQeo implements View.OnTouchListener {
    private final /* synthetic */ FeedAdapter f$0;
    private final /* synthetic */ ImageView f$1;
    private final /* synthetic */ int f$2;
    private final /* synthetic */ Runnable f$3;
    private final /* synthetic */ LinearLayout f$4;
    private final /* synthetic */ HashMap f$5;
    private final /* synthetic */ LinearLayout f$6;
    private final /* synthetic */ InstagramFeedItem f$7;
    private final /* synthetic */ LinearLayout f$8;
    private final /* synthetic */ int f$9;
    private final /* synthetic */ ImageView f$10;
    private final /* synthetic */ ImageView f$11;
    private final /* synthetic */ ImageView f$12;

    public /* synthetic */ _$$Lambda$FeedAdapter$MkydKGwzt7GptMX1ciJcACJvQeo(FeedAdapter feedAdapter, ImageView imageView, int i, Runnable runnable, LinearLayout linearLayout, HashMap hashMap, LinearLayout linearLayout2, InstagramFeedItem instagramFeedItem, LinearLayout linearLayout3, int i2, ImageView imageView2, ImageView imageView3, ImageView imageView4) {
        this.f$0 = feedAdapter;
        this.f$1 = imageView;
        this.f$2 = i;
        this.f$3 = runnable;
        this.f$4 = linearLayout;
        this.f$5 = hashMap;
        this.f$6 = linearLayout2;
        this.f$7 = instagramFeedItem;
        this.f$8 = linearLayout3;
        this.f$9 = i2;
        this.f$10 = imageView2;
        this.f$11 = imageView3;
        this.f$12 = imageView4;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The argument order must match the adapter method's parameter list. Reordering compiles
        // only where the types happen to line up and silently swaps values.
        return this.f$0._lambda$initializeViews$6$FeedAdapter(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, view, motionEvent);
    }
}
