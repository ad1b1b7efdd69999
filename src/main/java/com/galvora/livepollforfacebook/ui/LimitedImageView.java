/*
 * An image view whose measured width and height can both be capped by a single value, maxSize.
 * While maxSize is 0 or negative, measuring is left entirely to the superclass.
 */
package com.galvora.livepollforfacebook.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class LimitedImageView extends AppCompatImageView {

    private int maxSize = 0;

    public LimitedImageView(Context context) {
        super(context);
    }

    public LimitedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int w, int h) {
        // Each spec keeps its mode but has its size cut to maxSize: an EXACTLY 400 spec with
        // maxSize 100 becomes EXACTLY 100.
        if (maxSize > 0) {
            int maxW = MeasureSpec.getSize(w);
            int maxH = MeasureSpec.getSize(h);

            w = MeasureSpec.makeMeasureSpec(Math.min(maxW, maxSize), MeasureSpec.getMode(w));
            h = MeasureSpec.makeMeasureSpec(Math.min(maxH, maxSize), MeasureSpec.getMode(h));
        }


        super.onMeasure(w, h);
    }

    /**
     * The max-width pair is reused to hold the cap, which applies to height too, and super is
     * never called.
     */
    @Override
    public int getMaxWidth() {
        return maxSize;
    }

    @Override
    public void setMaxWidth(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * A total of 1080 gives a cap of 135; integer division drops any remainder.
     */
    public void setMaxWidthForTotalWidth(int totalWidth) {
        setMaxWidth(totalWidth / 8);
    }
}
