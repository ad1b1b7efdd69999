/*
 * Checks that a poll configuration survives two ways of leaving its holder: recreating the
 * activity, and a round trip of an Intent written to a Parcel and read back. The first test
 * chooses a page and types a title on the poll screen, recreates it, and compares the old and new
 * configs. The second test fills every field through its setter, wraps the config with Parceler,
 * passes it through the Parcel and unwraps the copy.
 */
package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;

import com.galvora.livepollforfacebook.activities.XChoicePollActivity;
import com.galvora.livepollforfacebook.models.Page;
import com.galvora.livepollforfacebook.models.PollConfig;
import com.galvora.livepollforfacebook.models.Reaction;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standins.GraphApiStandIn;

public class StateTest extends AppTestBase {

    @Test
    public void recreatedScreenKeepsItsConfigWithTheChosenPage() throws Exception {
        logIn("public_profile", "manage_pages");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XChoicePollActivity.class);
        ActivityController<XChoicePollActivity> controller = Robolectric.buildActivity(XChoicePollActivity.class, intent).setup();
        final MaterialSpinner accounts = controller.get().findViewById(R.id.accountSpinner);
        // The account list fills in later, so the page can only be chosen once its items exist.
        waitFor(() -> accounts.getItems() != null);
        choose(accounts, GraphApiStandIn.PAGE_NAME);
        ((EditText) controller.get().findViewById(R.id.videoTitle)).setText("Kept?");
        // The config is read after the edits, so the comparison covers both the typed title and
        // the chosen page.
        PollConfig before = controller.get().pollConfig;

        controller.recreate();
        PollConfig after = controller.get().pollConfig;
        assertEquals(before, after);
        assertEquals("Kept?", after.getTitle());
        // assertPage compares the page one getter at a time: id, name, access token and
        // permissions.
        assertPage(before.getPage(), after.getPage());
    }

    @Test
    public void configReachesTheServiceIntactThroughItsIntent() {
        PollConfig config = new PollConfig();
        config.setTitle("Live poll");
        config.setPostTitle("Post");
        config.setPostDescription("Description");
        config.setImages(new String[] {"a", "b"});
        config.setReactions(new Reaction[] {Reaction.wow, Reaction.sad});
        config.setStreamUrl("rtmp://host/rtmp/key");
        config.setContentId("42");
        config.setLogRef("https://db/log");
        config.setPremium(true);
        config.setPollItemCount(2);
        Intent intent = new Intent().putExtra("pollConfig", Parcels.wrap(config));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading must start from position 0, after the write. The read then gives a marshalled
        // copy of the Intent rather than the same extras Bundle.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The copy's extras are unparcelled with this class loader, which has to see the wrapper
        // class that Parceler generates for PollConfig.
        received.setExtrasClassLoader(PollConfig.class.getClassLoader());

        PollConfig read = Parcels.unwrap(received.getParcelableExtra("pollConfig"));
        assertEquals(config, read);
        // No page was ever set, and the copy must keep that null.
        assertEquals(null, read.getPage());
        assertEquals("rtmp://host/rtmp/key", read.getStreamUrl());
        assertEquals("42", read.getContentId());
        assertEquals("https://db/log", read.getLogRef());
        assertEquals(true, read.isPremium());
    }

    private static void assertPage(Page expected, Page actual) {
        assertEquals(expected.getId(), actual.getId());
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getAccessToken(), actual.getAccessToken());
        assertEquals(expected.getPerms(), actual.getPerms());
    }
}
