/*
 * Starts the stream screen through StreamActivity.start, as the app does, with a config holding a
 * title, two raw images and two reactions. The test then builds the activity from the intent that
 * start sent. Once both images have loaded, it compares the title text, one pixel of each image
 * and one pixel of each reaction icon with expected colours.
 */
package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvora.livepollforfacebook.activities.StreamActivity;
import com.galvora.livepollforfacebook.models.PollConfig;
import com.galvora.livepollforfacebook.models.Reaction;
import com.galvora.livepollforfacebook.ui.ReactionIconWithCounter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StreamActivityTest extends AppTestBase {

    @Test
    public void showsTheConfigsFirstTwoItemsAndTitle() throws Exception {
        // Appending a raw resource id to this prefix gives an android.resource URI that the screen
        // can load.
        String image = "android.resource://com.galvora.livepollforfacebook/";
        PollConfig config = new PollConfig();
        config.setTitle("Cats or dogs?");
        // image1 must show the first array entry, poll_default_2, and image2 must show the second.
        config.setImages(new String[] {image + R.raw.poll_default_2, image + R.raw.poll_default_1});
        config.setReactions(new Reaction[] {Reaction.haha, Reaction.sad});
        StreamActivity.start(RuntimeEnvironment.getApplication(), config);
        // start only sends the intent, so the test fetches it from the application and builds the
        // activity itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final StreamActivity screen = Robolectric.buildActivity(StreamActivity.class, started).setup().get();
        final ImageView image1 = screen.findViewById(R.id.image1);
        final ImageView image2 = screen.findViewById(R.id.image2);
        waitFor(() -> image1.getDrawable() != null && image2.getDrawable() != null);

        assertEquals("Cats or dogs?", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(0xFFC0392B, ((BitmapDrawable) image1.getDrawable()).getBitmap().getPixel(10, 10));
        assertEquals(0xFF16A085, ((BitmapDrawable) image2.getDrawable()).getBitmap().getPixel(10, 10));
        assertEquals(0xFFF7B125, iconColor(screen.findViewById(R.id.reactionIcon1)));
        assertEquals(0xFF2ECC71, iconColor(screen.findViewById(R.id.reactionIcon2)));
    }

    private static int iconColor(ReactionIconWithCounter icon) {
        // getPixel throws if (128, 128) lies outside the bitmap, so the icon's bitmap must be
        // larger than that in both directions.
        return ((BitmapDrawable) icon.getReactionIcon().getDrawable()).getBitmap().getPixel(128, 128);
    }
}
