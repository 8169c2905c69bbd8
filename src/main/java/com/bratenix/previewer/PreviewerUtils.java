/*
 * Produces a darkened, blurred copy of what an activity currently shows, for use as a dialog
 * background: the decor view is captured through its drawing cache, shrunk, blurred with a
 * RenderScript intrinsic and tinted.
 */
package com.bratenix.previewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class PreviewerUtils {

    static BitmapDrawable getBlurredScreenDrawable(Context context, Activity activity) {
        // Captures at full size, then shrinks to 30% before blurring with radius 25, the largest
        // the intrinsic accepts; a 1080 by 1920 capture is blurred at 324 by 576.
        Bitmap overlay = takeScreenshot(activity);
        overlay = blurBitmap(context, overlay, 0.3f, 25.0f, true);
        return new BitmapDrawable(context.getResources(), overlay);
    }
    private static Bitmap takeScreenshot(Activity activity) {

        View rootView = activity.getWindow().getDecorView();
        rootView.clearFocus();
        rootView.setPressed(false);

        // The drawing cache cannot be built while the view is marked as not caching, so the flag
        // is cleared here and restored after the copy.
        boolean willNotCache = rootView.willNotCacheDrawing();
        rootView.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = rootView.getDrawingCacheBackgroundColor();
        rootView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // A cache built earlier with another background color is discarded so the rebuild uses the
        // transparent one.
        if (color != Color.TRANSPARENT) {
            rootView.destroyDrawingCache();
        }
        rootView.buildDrawingCache();

        Bitmap cacheBitmap = rootView.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // Copies the cache, because destroyDrawingCache just below throws away the view's own
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        rootView.destroyDrawingCache();
        rootView.setWillNotCacheDrawing(willNotCache);
        rootView.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    public static Bitmap blurBitmap(Context context, Bitmap image, float downscaleFactor, float radius, boolean tint) {
        int width = Math.round(image.getWidth() * downscaleFactor);
        int height = Math.round(image.getHeight() * downscaleFactor);

        // Shrinking first cuts the blur's work; filtering is off since the blur smooths the result
        // anyway.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        final RenderScript rs = RenderScript.create(context);
        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        final Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        final Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        if (tint) {
            Canvas c = new Canvas(outputBitmap);

            Paint paint = new Paint();

            // Multiplies each color channel by 0xB0 out of 0xFF, about 69%, and adds nothing,
            // darkening the blurred image while leaving alpha alone.
            ColorFilter filter = new LightingColorFilter(0xFFB0B0B0, 0x0);
            paint.setColorFilter(filter);
            c.drawBitmap(outputBitmap, new Matrix(), paint);
        }

        return outputBitmap;
    }


}
