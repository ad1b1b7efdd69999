package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.facebook.AccessToken;
import com.galvora.livepollforfacebook.activities.MillionairPollActivity;
import com.galvora.livepollforfacebook.activities.XChoicePollActivity;
import com.galvora.livepollforfacebook.models.PollConfig;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.GraphApiStandIn;

public class PublishTest extends AppTestBase {

    /**
     * Clicks publish and answers the login that the click started. Then it polls until the toast
     * with the given string resource is the latest one.
     */
    private void publishAndWaitForToast(XChoicePollActivity screen, String loginAnswer, int toast) throws Exception {
        screen.findViewById(R.id.publish).performClick();
        answerLogin(screen, loginAnswer);
        waitForToast(screen, toast);
    }

    private void waitForToast(XChoicePollActivity screen, int toast) throws Exception {
        final String expected = screen.getString(toast);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pictureIsRenderedPostedAndLogged() throws Exception {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        publishAndWaitForToast(screen, "grant", R.string.successfully_posted_to_facebook);

        JsonObject photo = graph.getLastNode();
        assertEquals(GraphApiStandIn.USER_ID, photo.get("owner").getAsString());
        assertEquals("{'value':'EVERYONE'}", photo.get("privacy").getAsString());
        byte[] png = graph.getPhoto(photo.get("id").getAsString());
        Bitmap posted = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The picture is 1280 by 720. The centres of its left and right halves, (320, 360) and
        // (960, 360), must hold the two items' pixel values.
        assertEquals(1280, posted.getWidth());
        assertEquals(720, posted.getHeight());
        assertEquals(0xFF16A085, posted.getPixel(320, 360));
        assertEquals(0xFFC0392B, posted.getPixel(960, 360));
        // The watermark darkens the bottom right corner.
        assertTrue(Color.red(posted.getPixel(1276, 716)) < 0xA0);

        // The post is logged under questions2/ followed by the device's display language. Every
        // entry there is searched for a postId equal to the photo id.
        Map<?, ?> logged = (Map<?, ?>) FirebaseDatabase.getInstance().getReference("questions2/" + Locale.getDefault().getDisplayLanguage()).getValue();
        boolean found = false;
        for (Object post : logged.values()) {
            found |= photo.get("id").getAsString().equals(((Map<?, ?>) post).get("postId"));
        }
        assertTrue(found);
    }

    @Test
    public void graphFailureSaysThePostFailed() throws Exception {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        screen.findViewById(R.id.publish).performClick();
        answerLogin(screen, "grant");
        graph.revokeToken(AccessToken.getCurrentAccessToken().getToken());
        waitForToast(screen, R.string.failed_to_post);
    }

    @Test
    public void pictureWithAnImageThatCannotBeReadIsStillPosted() throws Exception {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        // A file that holds text but has a .png name is picked as the second image. The post must
        // still succeed.
        File notAnImage = new File(screen.getCacheDir(), "notes.png");
        Files.write(notAnImage.toPath(), "not an image".getBytes());
        pickImage(screen, R.id.changeImage2, Uri.fromFile(notAnImage));
        publishAndWaitForToast(screen, "grant", R.string.successfully_posted_to_facebook);
    }

    @Test
    public void refusedPermissionSaysSo() throws Exception {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        // answerLogin turns any answer other than grant or cancel into a login error with that
        // message. The screen must report it as a missing permission.
        publishAndWaitForToast(screen, "Permission denied", R.string.failed_to_get_permission_from_facebook);
    }

    /**
     * Publishes a live video to the account chosen in the spinner, and returns the config that
     * the stream service was started with.
     */
    private PollConfig publishLive(XChoicePollActivity screen, String account) throws Exception {
        final MaterialSpinner accounts = screen.findViewById(R.id.accountSpinner);
        // The spinner's items are null until the accounts have loaded, so the test waits for them.
        waitFor(() -> accounts.getItems() != null);
        // The page is chosen first, and another account is chosen on top only when asked for. The
        // spinner ends on the requested entry either way.
        choose(accounts, GraphApiStandIn.PAGE_NAME);
        if (!account.equals(GraphApiStandIn.PAGE_NAME)) {
            choose(accounts, account);
        }
        screen.findViewById(R.id.publish).performClick();
        answerLogin(screen, "grant");
        // The started service carries the config as a Parceler-wrapped extra named pollConfig.
        return Parcels.unwrap(waitForService().getParcelableExtra("pollConfig"));
    }

    @Test
    public void liveVideoOnAPageStartsTheStreamAndSharesItsEmbed() throws Exception {
        logIn("public_profile", "manage_pages");
        XChoicePollActivity screen = open(XChoicePollActivity.class, true);
        PollConfig config = publishLive(screen, GraphApiStandIn.PAGE_NAME);

        JsonObject video = graph.getNode(config.getContentId());
        assertEquals(GraphApiStandIn.PAGE_ID, video.get("owner").getAsString());
        assertEquals("LIVE", video.get("status").getAsString());
        assertEquals(video.get("stream_url").getAsString(), config.getStreamUrl());
        // Premium was not unlocked, so the config passed to the stream carries isPremium false.
        assertFalse(config.isPremium());
        // The log reference must begin with 1020213/live followed by the display language.
        assertTrue(config.getLogRef().startsWith(FirebaseDatabase.getInstance().getReference("1020213/live").child(Locale.getDefault().getDisplayLanguage()).toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.streamingOverlay).getVisibility());
        // The log entry is written later, so the test waits for it. Then it checks the title and
        // an embed link built from the page id and the video id. The same embed link must also
        // reach 1020213/latest.
        final DatabaseReference log = FirebaseDatabase.getInstance().getReferenceFromUrl(config.getLogRef());
        waitFor(() -> log.getValue() != null);
        final Map<?, ?> post = (Map<?, ?>) log.getValue();
        assertEquals(config.getTitle(), post.get("title"));
        assertEquals("https://www.facebook.com/" + GraphApiStandIn.PAGE_ID + "/videos/" + config.getContentId(), post.get("embed_html"));
        final DatabaseReference latest = FirebaseDatabase.getInstance().getReference("1020213/latest");
        waitFor(() -> latest.getValue() != null && post.get("embed_html").equals(((Map<?, ?>) latest.getValue()).get("embed_html")));
    }

    /**
     * Publishes live with an access that Graph no longer takes, so it creates no video.
     */
    private void liveVideoThatCannotBeCreatedSaysSo(Class<? extends Activity> kind) throws Exception {
        // The login is granted and the token revoked at once, so Graph refuses to create the
        // video. The screen must show failed_to_post and must no longer show the latest dialog.
        logIn("public_profile");
        Activity screen = open(kind, true);
        screen.findViewById(R.id.publish).performClick();
        answerLogin(screen, "grant, then revoke");
        final String failed = screen.getString(R.string.failed_to_post);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void liveVideoThatCannotBeCreatedClosesTheDialogAndSaysSo() throws Exception {
        // Covers the poll screen with choices.
        liveVideoThatCannotBeCreatedSaysSo(XChoicePollActivity.class);
    }

    @Test
    public void liveQuizThatCannotBeCreatedClosesTheDialogAndSaysSo() throws Exception {
        // Covers the quiz screen, which goes through the same failure.
        liveVideoThatCannotBeCreatedSaysSo(MillionairPollActivity.class);
    }

    @Test
    public void liveVideoOnTheUsersOwnProfileSharesNoEmbed() throws Exception {
        logIn("public_profile", "manage_pages");
        XChoicePollActivity screen = open(XChoicePollActivity.class, true);
        PollConfig config = publishLive(screen, GraphApiStandIn.USER_NAME);

        // On the user's own profile, the video belongs to the user. After a second of waiting and
        // an idle of the looper, the log reference is still empty, so no embed was shared.
        assertEquals(GraphApiStandIn.USER_ID, graph.getNode(config.getContentId()).get("owner").getAsString());
        Thread.sleep(1000);
        idle();
        assertNull(FirebaseDatabase.getInstance().getReferenceFromUrl(config.getLogRef()).getValue());
    }

    @Test
    public void pictureOnTheUsersOwnProfileIsSentWithTheUsersToken() throws Exception {
        logIn("public_profile", "manage_pages");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        final MaterialSpinner accounts = screen.findViewById(R.id.accountSpinner);
        waitFor(() -> accounts.getItems() != null);
        // Choosing the page and then the user makes the user a fresh choice in the spinner. The
        // photo must then be owned by the user, which shows it was sent with the user's token.
        choose(accounts, GraphApiStandIn.PAGE_NAME);
        choose(accounts, GraphApiStandIn.USER_NAME);
        publishAndWaitForToast(screen, "grant", R.string.successfully_posted_to_facebook);

        assertEquals(GraphApiStandIn.USER_ID, graph.getLastNode().get("owner").getAsString());
    }
}
