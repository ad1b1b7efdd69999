/*
 * Shows a poll built from a PollConfig: two images, two reaction icons and a title. start() wraps
 * the config with Parceler into the launching intent under the key "pollConfig". onCreate() binds
 * the views, unwraps the config and fills each view from it.
 */
package com.galvora.livepollforfacebook.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.models.PollConfig;
import com.galvora.livepollforfacebook.ui.ReactionIconWithCounter;
import com.squareup.picasso.Picasso;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

import org.parceler.Parcels;

public class StreamActivity extends AppCompatActivity {

    public static final String LOG_TAG = "MainActivity";

    @BindView(R.id.image1)
    ImageView image1;
    @BindView(R.id.image2)
    ImageView image2;
    @BindView(R.id.reactionIcon1)
    ReactionIconWithCounter reactionIcon1;
    @BindView(R.id.reactionIcon2)
    ReactionIconWithCounter reactionIcon2;
    @BindView(R.id.activity_main)
    FrameLayout activityMain;
    @BindView(R.id.pollView)
    RatioFrameLayout pollView;
    @BindView(R.id.title)
    TextView title;

    private PollConfig pollConfig;

    long startTime = 0;

    /**
     * Launch helper. onCreate reads the config back under the same "pollConfig" key.
     */
    public static void start(Context context, PollConfig pollConfig) {
        Intent starter = new Intent(context, StreamActivity.class);
        starter.putExtra("pollConfig", Parcels.wrap(pollConfig));
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The intent must carry this extra. An intent with no extras makes getExtras() return
        // null, and this line throws.
        pollConfig = Parcels.unwrap(getIntent().getExtras().getParcelable("pollConfig"));

        // Only indexes 0 and 1 are read, so reactions and images each need at least two entries.
        // Any entries past the second are ignored.
        reactionIcon1.setReaction(pollConfig.getReactions()[0]);
        reactionIcon2.setReaction(pollConfig.getReactions()[1]);

        // fit() waits until image1 is measured and resizes the image to its bounds. centerCrop()
        // then fills those bounds by cropping the overflow.
        Picasso.with(this).load(pollConfig.getImages()[0]).fit().centerCrop().into(image1);
        Picasso.with(this).load(pollConfig.getImages()[1]).fit().centerCrop().into(image2);

        title.setText(pollConfig.getTitle());
    }
}
