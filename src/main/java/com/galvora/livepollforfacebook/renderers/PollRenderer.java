/*
 * Holds what every poll renderer shares: the config, context, output size, a readiness flag and
 * the reaction counts last shown. Subclasses draw through getBitmap, and setReactionCounts records
 * whether the new counts differ from the previous ones so callers can check
 * isReactionCountChanged.
 */
package com.galvora.livepollforfacebook.renderers;

import android.content.Context;
import android.graphics.Bitmap;

import com.galvora.livepollforfacebook.models.PollConfig;

public abstract class PollRenderer {

    private final PollConfig pollConfig;
    private Context ctx;
    private boolean ready;
    private int[] reactionCounts; // These are the counts as displayed to user
    private boolean reactionCountChanged;
    private final int sizeX;
    private final int sizeY;


    public PollRenderer(PollConfig pollConfig, Context ctx, final int sizeX, final int sizeY) {
        this.pollConfig = pollConfig;
        this.ctx = ctx;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }

    public abstract Bitmap getBitmap(boolean invalidateRebuildDrawingCache);
    public PollConfig getPollConfig() {
        return pollConfig;
    }

    public boolean isReactionCountChanged() {
        return reactionCountChanged;
    }

    public void setReactionCountChanged(boolean reactionCountChanged) {
        this.reactionCountChanged = reactionCountChanged;
    }

    public Context getContext() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public int getSizeX() {
        return sizeX;
    }

    public int getSizeY() {
        return sizeY;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int[] getReactionCounts() {
        return reactionCounts;
    }

    /**
     * The flag is cleared first, then set if any of the first getPollItemCount entries differ; the
     * first call, with no earlier counts, always counts as a change.
     */
    public void setReactionCounts(int[] reactionCounts) {
        setReactionCountChanged(false);
        if (this.reactionCounts != null) {
            for (int i = 0; i < getPollConfig().getPollItemCount(); i++) {
                if (reactionCounts[i] != this.reactionCounts[i]) {
                    setReactionCountChanged(true);
                }
            }
        } else {
            setReactionCountChanged(true);
        }
        // The given array itself is kept, not a copy, so a caller editing it later also changes
        // the stored counts.
        this.reactionCounts = reactionCounts;
    }
}
