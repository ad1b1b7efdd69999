/*
 * Shows one reaction's icon together with a text counter, inflating its children from a layout and
 * binding them with ButterKnife. Every constructor ends in init, so the icon and counter views
 * exist before any setter runs. setReaction picks the icon by drawing a vector drawable into a
 * bitmap. setCounter and incrementCounter change the count field and the displayed text together,
 * and animateIcon plays a short bounce on the icon.
 */
package com.galvora.livepollforfacebook.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.models.Reaction;

public class ReactionIconWithCounter extends LinearLayout {

    private Reaction reaction;
    /**
     * Mirrors the number shown in reactionCount; setCounter and incrementCounter always change
     * both, and getCount reads it back.
     */
    private int count = 0;

    /**
     * Stays null until ButterKnife.bind runs in init, so both bound fields are usable only after
     * construction finishes.
     */
    @BindView(R.id.reactionIcon)
    LimitedImageView reactionIcon;
    @BindView(R.id.reactionCount)
    TextView reactionCount;

    public ReactionIconWithCounter(Context context) {
        super(context);
        init(context);
    }

    public ReactionIconWithCounter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReactionIconWithCounter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ReactionIconWithCounter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void setCounter(int count) {
        this.count = count;
        // Appending to an empty string turns the int into its decimal text, e.g. 7 becomes "7";
        // negative values are shown as they are.
        reactionCount.setText(count + "");
    }

    /**
     * Inflating with this view as the root makes the layout's views children of this LinearLayout;
     * bind has to come after inflate or the id lookups find nothing.
     */
    private void init(Context context) {
        inflate(context, R.layout.reaction_with_counter, this);
        ButterKnife.bind(this);

        // Both dimensions fill the parent, and weight 1 lets several counters in a LinearLayout
        // parent split the free space equally; params given later by addView or XML inflation
        // replace these.
        LayoutParams param = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            1f
        );
        setLayoutParams(param);
    }

    public void setReaction(Reaction reaction) {
        this.reaction = reaction;
        // Set the image corresponding to the reaction
        switch (reaction) {
            case love:
                reactionIcon.setImageDrawable(getBitmapFromVectorDrawable(getContext(), R.drawable.ic_heart));
                break;
            case haha:
                reactionIcon.setImageDrawable(getBitmapFromVectorDrawable(getContext(), R.drawable.ic_haha));
                break;
            case wow:
                reactionIcon.setImageDrawable(getBitmapFromVectorDrawable(getContext(), R.drawable.ic_wow));
                break;
            case sad:
                reactionIcon.setImageDrawable(getBitmapFromVectorDrawable(getContext(), R.drawable.ic_sad));
                break;
            case angry:
                reactionIcon.setImageDrawable(getBitmapFromVectorDrawable(getContext(), R.drawable.ic_angry));
                break;
            case like:
                reactionIcon.setImageDrawable(getBitmapFromVectorDrawable(getContext(), R.drawable.ic_like));
                break;
            default:
                break;
        }
    }

    /**
     * AppCompatResources loads vector drawables on older platforms too; the drawable is stretched
     * over a fixed 256x256 square whatever its own size, then wrapped with this view's resources.
     */
    public BitmapDrawable getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Wrapping and mutating gives a separate drawable state, so drawing it here does not
            // alter the instance shared through the resource cache.
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // ARGB_8888 takes 4 bytes per pixel, so each icon bitmap uses 256 * 256 * 4 = 262,144
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888); // TODO need to find a way to retrieve size of drawable
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return new BitmapDrawable(getContext().getResources(), bitmap);
    }

    public void incrementCounter() {
        // Adds one to the stored count rather than the shown text, e.g. after setCounter(4) the
        // text reads 5.
        count ++;
        reactionCount.setText(count + "");
    }

    public void setCounterVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE; only the counter text changes, the icon stays as
        // it is.
        reactionCount.setVisibility(visibility);
    }

    public void animateIcon() {
        if(reactionIcon.getAnimation() != null && !reactionIcon.getAnimation().hasEnded() && reactionIcon.getAnimation().hasStarted()) {
            return; // Don't do anything if we are already animating
        }
        // Turning clipping off lets the enlarged, lifted icon draw past this layout's bounds and
        // padding.
        setClipChildren(false);
        setClipToPadding(false);
        // Scales the icon to 1.05 and back while lifting it by a tenth of this view's height; the
        // division is integer, so a height of 205 gives -20 pixels.
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(
            reactionIcon,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.05f, 1.0f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.05f, 1.0f),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0.0f, -getHeight()/10, 0.0f)
        );
        // The overshoot interpolator pushes each step slightly past its target before settling,
        // across the 300 ms run.
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(300);
        animation.start();
    }

    public LimitedImageView getReactionIcon() { return reactionIcon; }

    public TextView getReactionCountTextView() {
        return reactionCount;
    }

    public int getCount() { return count; }
}
