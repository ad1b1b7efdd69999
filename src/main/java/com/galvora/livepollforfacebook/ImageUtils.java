package com.galvora.livepollforfacebook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Lays out and draws views that are not on screen.
 */
public class ImageUtils {

    /**
     * Measures and lays the view out at exactly width x height pixels.
     */
    public static void setViewSize(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Draws the view into the given bitmap, or into a new width x height ARGB_8888 bitmap when it
     * is null. A view that asked for a new layout since, e.g. for a changed counter, gets it first.
     */
    public static Bitmap loadBitmapFromView(View view, Bitmap bitmap, int width, int height) {
        if (view.isLayoutRequested()) {
            setViewSize(view, width, height);
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
