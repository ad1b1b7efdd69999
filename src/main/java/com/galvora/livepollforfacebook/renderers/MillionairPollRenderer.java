/*
 * Renderer with no layout of its own: getBitmap returns null, and sizes, config and counts come
 * from the base class.
 */
package com.galvora.livepollforfacebook.renderers;

import android.content.Context;
import android.graphics.Bitmap;

import com.galvora.livepollforfacebook.models.PollConfig;

public class MillionairPollRenderer extends PollRenderer {

    public MillionairPollRenderer(PollConfig pollConfig, Context ctx, int sizeX, int sizeY) {
        super(pollConfig, ctx, sizeX, sizeY);
    }

    @Override
    public Bitmap getBitmap(boolean invalidateRebuildDrawingCache) {
        return null;
    }
}
