/*
 * Builds a poll image from an inflated layout: the constructor binds its views, sizes the six
 * reaction counters to the output width, hides slots past the poll's item count and starts one
 * Picasso load per item. Each load's callback fills its ImageView and sets that item's flag in
 * imagesLoaded, and isReady reports true only once every flag is set. getBitmap then lays the
 * detached view out at the target size on first use and draws it into a bitmap.
 */
package com.galvora.livepollforfacebook.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.galvora.livepollforfacebook.CastingHelper;
import com.galvora.livepollforfacebook.ImageUtils;
import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.models.PollConfig;
import com.galvora.livepollforfacebook.ui.ReactionIconWithCounter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

public class DefaultPollRenderer extends PollRenderer {

    /**
     * Kept as fields because Picasso holds targets only weakly; without these references the
     * callbacks could be collected before the images arrive.
     */
    private Target[] imageTargets;
    /**
     * One flag per poll item, set when that item's bitmap arrives or fails, and read by isReady.
     */
    private boolean[] imagesLoaded;

    private final int sizeX;
    private final int sizeY;
    private final boolean showCounters;

    private FrameLayout view;

    @BindView(R.id.title) TextView title;
    @BindView(R.id.watermark) AutoResizeTextView watermark;
    @BindView(R.id.pollView) RatioFrameLayout pollView;
    @BindView(R.id.overlaysWrapper) PercentRelativeLayout overlaysWrapper;
    @BindViews({R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6})
    ImageView[] images;
    @BindViews({R.id.reactionIcon1, R.id.reactionIcon2, R.id.reactionIcon3, R.id.reactionIcon4, R.id.reactionIcon5, R.id.reactionIcon6})
    ReactionIconWithCounter[] reactionIcons;

    /**
     * Precondition: the poll has at most six items, since the loops index the six bound views by
     * item position, and the config's reaction and image arrays hold at least getPollItemCount
     * entries.
     */
    public DefaultPollRenderer(PollConfig pollConfig, Context ctx, final int sizeX, final int sizeY, boolean showCounters) {
        super(pollConfig, ctx, sizeX, sizeY);
        this.imageTargets = new Target[pollConfig.getPollItemCount()];
        this.imagesLoaded = new boolean[pollConfig.getPollItemCount()];
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.showCounters = showCounters;

        // view has no initializer, so this branch runs on every construction.
        if (view == null) {
            view = (FrameLayout)LayoutInflater.from(ctx).inflate(R.layout.two_choice_poll_720, null, false);

            // Binding fills title, watermark and the six-entry images and reactionIcons arrays
            // that every loop below reads.
            ButterKnife.bind(this, view);
            for (int i = 0; i < 6; i++){
                reactionIcons[i].getReactionIcon().setMaxWidthForTotalWidth(getSizeX());
                // Integer division: a 720px wide output gives a 36px counter text size.
                reactionIcons[i].getReactionCountTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getSizeX() / 20);
                reactionIcons[i].getReactionIcon().requestLayout();
                reactionIcons[i].getReactionIcon().invalidate();
                reactionIcons[i].getReactionCountTextView().requestLayout();
                reactionIcons[i].getReactionCountTextView().invalidate();
            }

            title.setText(pollConfig.getTitle());

            for (int i = 0; i < pollConfig.getPollItemCount(); i++) {
                // Copied into a final local so the anonymous target can capture the index.
                final int finalI = i;
                imageTargets[i] = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        images[finalI].setImageBitmap(bitmap);
                        imagesLoaded[finalI] = true;
                    }

                    // An image that fails to load leaves its slot empty, so the poll still renders.
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // Counting a failure as loaded keeps isReady from waiting forever on a
                        // broken image.
                        imagesLoaded[finalI] = true;
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                reactionIcons[i].setReaction(pollConfig.getReactions()[i]);
                Picasso.with(ctx)
                        .load(pollConfig.getImages()[i])
                        .config(Bitmap.Config.ARGB_8888)
                        .into(imageTargets[i]);
            }

            // Hide choices that we don't need
            for (int i = 0; i < 6; i++){
                // Example: with three items, slots 0 to 2 are shown and slots 3 to 5 are removed
                // from layout with GONE.
                if (pollConfig.getPollItemCount() > i){
                    ((View)reactionIcons[i].getParent()).setVisibility(View.VISIBLE);
                    ((View)images[i].getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((View)reactionIcons[i].getParent()).setVisibility(View.GONE);
                    ((View)images[i].getParent()).setVisibility(View.GONE);
                }
            }
        }

        // Applied outside the inflation branch, so it covers all six counters, including hidden
        // slots.
        if (!showCounters) {
            for (ReactionIconWithCounter reactionIcon : reactionIcons){
                reactionIcon.setCounterVisibility(View.GONE);
            }
        }

        watermark.setMinTextSize(1);
        title.setText(pollConfig.getTitle());
        CastingHelper.setRelativePaddingOnTitle(title, ctx, getSizeX(), getSizeY());
    }


    @Override
    public void setReactionCounts(int[] reactionCounts) {
        // Update numbers
        if (getReactionCounts() != null) {
            // Counters are pushed to the icons only when an earlier set of counts exists; the new
            // array must hold at least getPollItemCount entries.
            for (int i = 0; i < getPollConfig().getPollItemCount(); i++) {
                if (reactionCounts[i] != getReactionCounts()[i]) {
                }
                reactionIcons[i].setCounter(reactionCounts[i]);
            }
        }

        // The base class then compares against the old counts to set the changed flag and stores
        // the new array.
        super.setReactionCounts(reactionCounts);
    }

    @Override
    public boolean isReady() {
        // With zero poll items the array is empty and the renderer counts as ready; the base
        // class's ready flag is not consulted here.
        boolean isReady = true;
        for (boolean imageLoaded : imagesLoaded){
            if (!imageLoaded){
                isReady = false;
            }
        }
        return isReady;
    }

    @Override
    public Bitmap getBitmap(boolean invalidateRebuildDrawingCache) {
        // A height of zero means the detached view has not been laid out yet, so the sizing steps
        // run only on the first call.
        if (view.getHeight() == 0) {
            ImageUtils.setViewSize(view, sizeX, sizeY);

            // Scale the title padding relative to a 1440px reference width
            int titleWidth = title.getWidth();
            int titleTextPadding = getContext().getResources().getDimensionPixelSize(R.dimen.title_text_padding);
            // Example: if the dimension were 48px and the title 720px wide, the padding would be
            // 48 / 1440 * 720 = 24px on each side.
            int paddingInPixels = (int) (titleTextPadding / 1440f * titleWidth);
            title.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);

            title.setText(title.getText()); // Refresh resize text size

            if (getPollConfig().isPremium()) {
                watermark.setVisibility(View.GONE);
            } else {
                watermark.setText(watermark.getText()); // Refresh resize text size
            }

            if (invalidateRebuildDrawingCache) {
                view.invalidate();
                view.buildDrawingCache();
            }
        }
        // The view is drawn on every call, not only the first.
        return ImageUtils.loadBitmapFromView(view, null, getSizeX(), getSizeY());
    }
}
