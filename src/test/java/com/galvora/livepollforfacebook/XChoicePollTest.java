/*
 * Exercises the poll setup screen: its defaults after opening, the page permission flow in the
 * account spinner, and edits reaching both the preview and pollConfig. It also covers the premium
 * gate on the item count, the reaction and image pickers, and reaction views built in code. Each
 * screen test logs in with chosen permissions, opens the activity, acts on its views, and then
 * reads the public pollConfig directly to compare the UI with the config.
 */
package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvora.livepollforfacebook.ui.IconRow;
import com.galvora.livepollforfacebook.ui.LimitedImageView;
import com.galvora.livepollforfacebook.ui.ReactionIconWithCounter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import android.view.View;

import com.galvora.livepollforfacebook.activities.XChoicePollActivity;
import com.galvora.livepollforfacebook.models.PostPrivacy;
import com.galvora.livepollforfacebook.models.Reaction;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standins.GraphApiStandIn;

public class XChoicePollTest extends AppTestBase {

    @Test
    public void opensWithDefaultPollAndAccounts() throws Exception {
        logIn("public_profile", "manage_pages");
        final XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        final MaterialSpinner accounts = screen.findViewById(R.id.accountSpinner);
        final ImageView image1 = screen.findViewById(R.id.image1);
        final ImageView picture = screen.findViewById(R.id.profilePicture);
        // The accounts, the first poll image and the profile picture all load later, so the checks
        // wait for all three.
        waitFor(() -> accounts.getItems() != null && image1.getDrawable() != null && picture.getDrawable() != null);

        // The defaults are two items, like then love, and privacy set to everyone.
        assertEquals(2, screen.pollConfig.getPollItemCount());
        assertEquals(Reaction.like, screen.pollConfig.getReactions()[0]);
        assertEquals(Reaction.love, screen.pollConfig.getReactions()[1]);
        assertEquals(PostPrivacy.EVERYONE, screen.pollConfig.getPrivacy());
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        // The third item's container, the parent of image3, stays hidden while the count is two.
        assertEquals(View.GONE, ((View) screen.findViewById(R.id.image3).getParent()).getVisibility());
        assertEquals(4, ((MaterialSpinner) screen.findViewById(R.id.privacySpinner)).getItems().size());
        assertEquals(3, ((MaterialSpinner) screen.findViewById(R.id.counterSpinner)).getItems().size());
        // With manage_pages the list holds two entries, the user followed by the page.
        assertEquals(2, accounts.getItems().size());
        assertEquals(GraphApiStandIn.USER_NAME, accounts.getItems().get(0).toString());
        assertEquals(GraphApiStandIn.PAGE_NAME, accounts.getItems().get(1).toString());
        assertNotNull(screen.pollConfig.getTitle());
    }

    @Test
    public void postToPageAsksForManagePagesAndReloadsTheAccounts() throws Exception {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        final MaterialSpinner accounts = screen.findViewById(R.id.accountSpinner);
        waitFor(() -> accounts.getItems() != null);
        // Without manage_pages the list still has two entries, and one of them is the post-to-page
        // option chosen next.
        assertEquals(2, accounts.getItems().size());
        choose(accounts, screen.getString(R.string.post_to_page));
        // Choosing that option starts a login. After a granted answer, the list reloads with the
        // page as its second entry.
        answerLogin(screen, "grant");
        waitFor(() -> accounts.getItems().get(1).toString().equals(GraphApiStandIn.PAGE_NAME));

        assertEquals(Arrays.asList(GraphApiStandIn.USER_NAME, GraphApiStandIn.PAGE_NAME), Arrays.asList(accounts.getItems().get(0).toString(), accounts.getItems().get(1).toString()));
        assertEquals(2, accounts.getItems().size());
        // The reload puts the page in the list but does not choose it, so the config keeps no
        // page.
        assertNull(screen.pollConfig.getPage());
    }

    @Test
    public void editingChangesPreviewAndConfig() {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        ((EditText) screen.findViewById(R.id.videoTitle)).setText("Tea or coffee?");
        ((EditText) screen.findViewById(R.id.post_title)).setText("Morning poll");
        ((EditText) screen.findViewById(R.id.post_description)).setText("React to vote");
        // Choosing only-me is stored as PostPrivacy.SELF.
        choose(screen.findViewById(R.id.privacySpinner), screen.getString(R.string.privacy_only_me));

        // The typed title reaches both the preview title and pollConfig with no further action.
        assertEquals("Tea or coffee?", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("Tea or coffee?", screen.pollConfig.getTitle());
        assertEquals("Morning poll", screen.pollConfig.getPostTitle());
        assertEquals("React to vote", screen.pollConfig.getPostDescription());
        assertEquals(PostPrivacy.SELF, screen.pollConfig.getPrivacy());
    }

    @Test
    public void moreItemsWithoutPremiumSnapBackAndOfferUnlock() {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        MaterialSpinner counter = screen.findViewById(R.id.counterSpinner);
        // Three items need premium. Without it, the selection falls back to index 0, the count
        // stays two, the third item stays hidden, and the latest dialog is the get-premium prompt.
        choose(counter, "3");

        assertEquals(0, counter.getSelectedIndex());
        assertEquals(2, screen.pollConfig.getPollItemCount());
        assertEquals(View.GONE, ((View) screen.findViewById(R.id.image3).getParent()).getVisibility());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.get_premium_title), dialog.getTitleView().getText().toString());
    }

    @Test
    public void pickedReactionChangesThatItem() {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        screen.findViewById(R.id.changeIcon2).performClick();
        // Idling the main looper lets the picker dialog open. The second idle lets the choice take
        // effect.
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.wow).performClick();
        idle();

        // Only the second reaction changes, and the first keeps its default like.
        assertEquals(Reaction.wow, screen.pollConfig.getReactions()[1]);
        assertEquals(Reaction.like, screen.pollConfig.getReactions()[0]);
        // The config row shows the ic_wow resource directly, while the preview counter draws a
        // bitmap, checked here by one pixel.
        assertEquals(R.drawable.ic_wow, shadowOf(((ImageView) screen.findViewById(R.id.configIcon2)).getDrawable()).getCreatedFromResId());
        Bitmap icon = ((BitmapDrawable) ((ReactionIconWithCounter) screen.findViewById(R.id.reactionIcon2)).getReactionIcon().getDrawable()).getBitmap();
        assertEquals(0xFF8E44AD, icon.getPixel(128, 128));
        // The picker closes once a reaction is chosen.
        assertFalse(picker.isShowing());
    }

    @Test
    public void reactionViewsMadeInCodeShowMeasureAndAnimate() {
        Context context = RuntimeEnvironment.getApplication();
        // Both views are built from a context alone, the path views take when made in code rather
        // than inflated.
        IconRow row = new IconRow(context);
        row.setReaction(Reaction.wow);
        assertEquals(context.getString(R.string.wow), ((TextView) row.findViewById(R.id.reactionTitle)).getText().toString());

        ReactionIconWithCounter counter = new ReactionIconWithCounter(context);
        counter.setReaction(Reaction.like);
        counter.animateIcon();
        // A capped icon in a wide but short slot keeps to the slot's height.
        LimitedImageView icon = counter.getReactionIcon();
        icon.setMaxWidthForTotalWidth(1280);
        icon.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST));
        assertEquals(50, icon.getMeasuredHeight());
    }

    @Test
    public void pickedImageShowsInThatItem() throws Exception {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        File picked = new File(screen.getCacheDir(), "picked.png");
        // A 64 by 36 PNG is written to the cache directory to serve as the picked file.
        Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        // pickImage returns the intent the screen sent to pick an image, which must be a
        // GET_CONTENT request.
        Intent gallery = pickImage(screen, R.id.changeImage2, Uri.fromFile(picked));
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        final ImageView image2 = screen.findViewById(R.id.image2);
        final Drawable before = image2.getDrawable();
        // The new image loads later, so the test waits until image2 holds a drawable other than
        // the one it had before.
        waitFor(() -> image2.getDrawable() != before);

        // The second item stores the picked file's URI as a string.
        assertEquals(Uri.fromFile(picked).toString(), screen.pollConfig.getImages()[1]);
        // The 64-pixel-wide source ends up 1280 pixels wide, so the loaded image has been scaled.
        assertEquals(1280, ((BitmapDrawable) image2.getDrawable()).getBitmap().getWidth());
    }
}
