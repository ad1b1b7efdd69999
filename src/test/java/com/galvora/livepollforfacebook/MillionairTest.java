package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvora.livepollforfacebook.activities.MillionairPollActivity;
import com.galvora.livepollforfacebook.models.Reaction;
import com.galvora.livepollforfacebook.ui.MillionairPollView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MillionairTest extends AppTestBase {

    @Test
    public void opensWithFourItemsThatCanBeEditedAndPublished() throws Exception {
        logIn("public_profile");
        MillionairPollActivity screen = open(MillionairPollActivity.class, false);
        // The quiz opens with four items, so all four icon rows are visible without choosing a
        // count.
        assertEquals(4, screen.pollConfig.getPollItemCount());
        for (int id : new int[] {R.id.configIcon1, R.id.configIcon2, R.id.configIcon3, R.id.configIcon4}) {
            assertEquals(View.VISIBLE, ((View) screen.findViewById(id).getParent()).getVisibility());
        }
        assertEquals(R.drawable.ic_wow, shadowOf(((ImageView) screen.findViewById(R.id.configIcon4)).getDrawable()).getCreatedFromResId());

        // Change icon on the third answer opens a dialog of reactions. Choosing angry stores it at
        // index 2 of the reactions array, because items count from 0.
        screen.findViewById(R.id.changeIcon3).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.angry).performClick();
        idle();
        assertEquals(Reaction.angry, screen.pollConfig.getReactions()[2]);

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The first item's image also becomes the poll's background. A later image for the third
        // item fills only images[2] and leaves the background as it was.
        pickImage(screen, R.id.changeImage1, photo);
        assertEquals(photo.toString(), screen.pollConfig.getBackgroundImage());
        assertEquals(photo.toString(), screen.pollConfig.getImages()[0]);
        Uri third = Uri.parse("content://media/external/images/media/8");
        pickImage(screen, R.id.changeImage3, third);
        assertEquals(third.toString(), screen.pollConfig.getImages()[2]);
        assertEquals(photo.toString(), screen.pollConfig.getBackgroundImage());

        // Publishing starts a login that has to be answered before anything is posted. waitFor
        // then runs the looper until the success toast is the latest one.
        screen.findViewById(R.id.publish).performClick();
        answerLogin(screen, "grant");
        final String posted = screen.getString(R.string.successfully_posted_to_facebook);
        waitFor(() -> posted.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void previewDrawsTemplateAnswersAndGlowOnTheLeader() throws Exception {
        final MillionairPollView view = new MillionairPollView(RuntimeEnvironment.getApplication());
        // With an unspecified height, the view picks its own height for a width of 1280. That
        // height is 718 here, and it sizes the frame bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 1280, view.getMeasuredHeight());
        assertEquals(718, view.getMeasuredHeight());
        Bitmap frame = Bitmap.createBitmap(1280, 718, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        // The first draw starts loading the background. Waiting for the drawable, and then for
        // reactionCount1 to change, shows that the image arrived and that the counter is running.
        waitFor(() -> view.getDrawable() != null);
        final int firstCount = ReflectionHelpers.getField(view, "reactionCount1");
        waitFor(() -> (int) ReflectionHelpers.getField(view, "reactionCount1") != firstCount);

        // Setting answer one to 1000000 and the others to 0 makes it the clear leader, so it is
        // the answer that should glow.
        ReflectionHelpers.setField(view, "reactionCount1", 1000000);
        for (String other : new String[] {"reactionCount2", "reactionCount3", "reactionCount4"}) {
            ReflectionHelpers.setField(view, other, 0);
        }
        // The background image fades in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame.eraseColor(Color.TRANSPARENT);
        Drawable background = view.getDrawable();
        view.draw(new Canvas(frame));
        // Drawing again loads no new background, which would ask for yet another draw.
        assertSame(background, view.getDrawable());
        // The background image above the template's answer band.
        assertEquals(0xFF4A235A, frame.getPixel(640, 100));
        // The band of the template, and the leader's answer glowing green.
        assertEquals(0xFF0B1F4D, frame.getPixel(640, 710));
        assertTrue(Color.green(frame.getPixel(550, 572)) > 0x80);
        assertEquals(0xFF0B1F4D, frame.getPixel(550, 657));
        // The first answer's icon (like) and a white title.
        assertEquals(0xFF1877F2, frame.getPixel(141, 575));
        // Counts the pure white pixels on row 467 for x from 100 to 1173. A single one is enough
        // to show the title was drawn.
        int white = 0;
        for (int x = 100; x < 1174; x++) {
            white += frame.getPixel(x, 467) == Color.WHITE ? 1 : 0;
        }
        assertNotEquals(0, white);
    }

    /**
     * Adds up the four counters read by reflection. Any change in the sum shows the counting is
     * running.
     */
    private static int demoCounts(MillionairPollView preview) {
        int sum = 0;
        for (int i = 1; i <= 4; i++) {
            sum += (int) ReflectionHelpers.getField(preview, "reactionCount" + i);
        }
        return sum;
    }

    @Test
    public void previewOnTheScreenCountsUntilItIsRemoved() throws Exception {
        logIn("public_profile");
        MillionairPollActivity screen = open(MillionairPollActivity.class, false);
        // The preview is the first child of the watermark's parent.
        final MillionairPollView preview = (MillionairPollView) ((ViewGroup) screen.findViewById(R.id.watermark).getParent()).getChildAt(0);
        final int first = demoCounts(preview);
        waitFor(() -> demoCounts(preview) != first);

        ((ViewGroup) preview.getParent()).removeView(preview);
        // After removal, the sum has to stay the same through 2.5 s of waiting and an idle of the
        // looper, which shows the counting stopped once the view was detached.
        int removed = demoCounts(preview);
        Thread.sleep(2500);
        idle();
        assertEquals(removed, demoCounts(preview));
    }
}
