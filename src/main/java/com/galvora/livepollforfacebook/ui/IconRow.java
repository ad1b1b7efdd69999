/*
 * Shows one reaction as an icon plus a title inside a layout that is inflated into this row. Every
 * constructor runs init, which inflates the layout, binds the icon, title and wrapper children,
 * and then reads an optional reaction attribute from XML. That attribute is turned into a Reaction
 * constant and passed to setReaction. setReaction is where this class sets the icon and title, and
 * callers can call it again later to switch the row to another reaction.
 */
package com.galvora.livepollforfacebook.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.models.Reaction;

public class IconRow extends LinearLayout {

    @BindView(R.id.reactionIcon)
    ImageView reactionIcon;
    @BindView(R.id.reactionTitle)
    TextView reactionTitle;
    @BindView(R.id.wrapper)
    LinearLayout wrapper;
    private Reaction reaction;


    public IconRow(Context context) {
        super(context);
        init(context, null);
    }

    public IconRow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public IconRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Inflation must come before ButterKnife.bind, because binding finds the child views by id and
     * throws if any is absent. Every constructor calls this.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.reaction_toggle_row, this);
        ButterKnife.bind(this);

        // Index 0 below is the first attribute of the IconRow styleable, in its declared order;
        // both default style arguments are 0.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IconRow, 0, 0);


        if (typedArray.hasValue(0)) {
            // The stored integer is used as a Reaction ordinal: a value of 2 selects
            // Reaction.values()[2], and a value at or past the enum's length throws
            // ArrayIndexOutOfBoundsException.
            int reactionInt = typedArray.getInt(0, 0);
            setReaction(Reaction.values()[reactionInt]);
        }

        // Recycling returns the array to its pool, so it must not be read after this point.
        typedArray.recycle();
    }

    /**
     * Both views are updated together, so the icon and title always match. A null reaction throws
     * NullPointerException at the switch, and a constant with no case leaves the previous icon and
     * title showing.
     */
    public void setReaction(Reaction reaction) {
        this.reaction = reaction;

        switch (reaction) {
            case love:
                reactionIcon.setImageResource(R.drawable.ic_heart);
                reactionTitle.setText(R.string.heart);
                break;
            case haha:
                reactionIcon.setImageResource(R.drawable.ic_haha);
                reactionTitle.setText(R.string.haha);
                break;
            case wow:
                reactionIcon.setImageResource(R.drawable.ic_wow);
                reactionTitle.setText(R.string.wow);
                break;
            case sad:
                reactionIcon.setImageResource(R.drawable.ic_sad);
                reactionTitle.setText(R.string.sad);
                break;
            case angry:
                reactionIcon.setImageResource(R.drawable.ic_angry);
                reactionTitle.setText(R.string.angry);
                break;
            case like:
                reactionIcon.setImageResource(R.drawable.ic_like);
                reactionTitle.setText(R.string.like);
                break;
        }
    }
}
