package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galvora.livepollforfacebook.activities.XChoicePollActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PremiumTest extends AppTestBase {

    @Test
    public void getPremiumIsRefusedByTheStoreAndUnlocksNothing() throws Exception {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        choose(screen.findViewById(R.id.counterSpinner), "4");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The refusal can only be seen as a FirebaseAnalytics log message with this prefix, so the
        // test polls the log until one appears.
        waitFor(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("PuchaseListenerException")));

        // Nothing may change after the refusal: premium stays locked, the count stays at 2 rather
        // than the chosen 4, and the watermark is still shown.
        assertFalse(screen.isPremiumUnlocked());
        assertEquals(2, screen.pollConfig.getPollItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watermark).getVisibility());
    }

    @Test
    public void premiumFromTheStoreHidesAdAndWatermarkAndAllowsMoreItems() throws Exception {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        unlockPremium(screen);

        assertTrue(screen.isPremiumUnlocked());
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.watermark).getVisibility());
        MaterialSpinner counter = screen.findViewById(R.id.counterSpinner);
        choose(counter, "4");
        assertEquals(4, screen.pollConfig.getPollItemCount());
        assertEquals(View.VISIBLE, ((View) screen.findViewById(R.id.image4).getParent()).getVisibility());

        screen.findViewById(R.id.publish).performClick();
        answerLogin(screen, "grant");
        final String posted = screen.getString(R.string.successfully_posted_to_facebook);
        waitFor(() -> posted.equals(ShadowToast.getTextOfLatestToast()));
        byte[] png = graph.getPhoto(graph.getLastNode().get("id").getAsString());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // No watermark over the fourth image's corner.
        assertEquals(0xFFC0392B, picture.getPixel(1276, 716));
    }
}
