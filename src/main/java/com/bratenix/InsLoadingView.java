/*
 * Draws the image clipped to a circle and then a ring just outside it. The ring's colour and shape
 * depend on the status field, and every size is recomputed from the view's current size on each
 * draw. setStatus stores the new state and requests a redraw. The LOADING state keeps itself
 * animating by scheduling the next frame from inside onDraw.
 */
package com.bratenix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round profile picture with a story ring that tells the story's state: a bright ring for an
 * unseen story, a spinning arc while it loads, a grey ring once seen, and no ring without a story.
 */
public class InsLoadingView extends AppCompatImageView {

    public enum Status {LOADING, CLICKED, UNCLICKED, DISABLED}

    /**
     * The view starts as DISABLED, so a new view shows no ring until a caller sets a status.
     */
    private Status status = Status.DISABLED;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    /**
     * Start angle of the loading arc in degrees. It is advanced on every frame and kept within 0
     * to 359.
     */
    private float spin;

    public InsLoadingView(Context context) {
        this(context, null);
    }

    public InsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Example for a 100×100 view: the ring is 5 wide and radius is 47.5, so the stroke covers
        // 45 to 50. The picture is clipped to radius 40, leaving a 5-pixel gap between picture and
        // ring.
        float ring = size * 0.05f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = size / 2f - ring / 2f;

        clip.reset();
        clip.addCircle(cx, cy, radius - ring * 1.5f, Path.Direction.CW);
        // Saving and restoring the canvas limits the circular clip to the picture, so the ring
        // drawn afterwards is not cut off.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();

        if (status == Status.DISABLED) return;
        ringPaint.setStrokeWidth(ring);
        // CLICKED gets the grey colour; UNCLICKED and LOADING both use the other colour.
        ringPaint.setColor(status == Status.CLICKED ? Color.parseColor("#C7C7C7") : Color.parseColor("#E1306C"));
        if (status == Status.LOADING) {
            canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, spin, 270, false, ringPaint);
            // The arc moves 12 degrees per frame with a redraw about every 16 ms, so it completes
            // a turn in 30 frames. Frames are only scheduled here, so the animation stops as soon
            // as the status leaves LOADING.
            spin = (spin + 12) % 360;
            postInvalidateDelayed(16);
        } else {
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
    }
}
