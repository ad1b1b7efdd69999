/*
 * Clicks one of the start screen's poll buttons, gives the resulting login an answer through
 * answerLogin and checks what follows. A granted login starts XChoicePollActivity with the live
 * extra set. A denied or cancelled login starts no activity and leaves the matching string as the
 * latest toast.
 */
package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galvora.livepollforfacebook.activities.StartActivity;
import com.galvora.livepollforfacebook.activities.XChoicePollActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void loginThenOpensTheChosenPollScreen() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.open_two_choice_live).performClick();
        // The answer is given after the click, and the screen expected to open is the one tied to
        // the clicked button.
        answerLogin(start, "grant");

        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(XChoicePollActivity.class.getName(), opened.getComponent().getClassName());
        // Because the default here is false, an intent that lacks the live extra fails this check.
        assertEquals(true, opened.getBooleanExtra("live", false));
    }

    @Test
    public void failedLoginOpensNothing() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.open_millionair_picture).performClick();
        answerLogin(start, "user denied");

        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(start.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledLoginOpensNothingAndSaysSo() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.open_two_choice_picture).performClick();
        answerLogin(start, "cancel");

        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(start.getString(R.string.login_cancelled), ShadowToast.getTextOfLatestToast());
    }
}
