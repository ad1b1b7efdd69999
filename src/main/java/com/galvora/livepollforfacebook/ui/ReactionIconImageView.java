/*
 * An image view that shows the icon for one Reaction. setReaction stores the reaction and picks
 * its drawable, using the same reaction-to-icon mapping as IconRow and
 * MillionairPollView.drawIcon.
 */
package com.galvora.livepollforfacebook.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.models.Reaction;

public class ReactionIconImageView extends AppCompatImageView {

    private Reaction reaction;

    public ReactionIconImageView(Context context) {
        super(context);
    }

    public ReactionIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactionIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null reaction throws NullPointerException at the switch. A constant with no case keeps the
     * current image while the stored reaction still changes.
     */
    public void setReaction(Reaction reaction) {
        this.reaction = reaction;
        switch (reaction) {
            case love:
                setImageResource(R.drawable.ic_heart);
                break;
            case haha:
                setImageResource(R.drawable.ic_haha);
                break;
            case wow:
                setImageResource(R.drawable.ic_wow);
                break;
            case sad:
                setImageResource(R.drawable.ic_sad);
                break;
            case angry:
                setImageResource(R.drawable.ic_angry);
                break;
            case like:
                setImageResource(R.drawable.ic_like);
                break;
        }
    }
}
