package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.galvora.livepollforfacebook.activities.XChoicePollActivity;
import com.galvora.livepollforfacebook.models.PostPrivacy;
import com.galvora.livepollforfacebook.models.Reaction;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standins.GraphApiStandIn;

public class XChoicePollTest extends AppTestBase {

    private XChoicePollActivity open(boolean live) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XChoicePollActivity.class).putExtra("live", live);
        return Robolectric.buildActivity(XChoicePollActivity.class, intent).setup().get();
    }

    @Test
    public void opensWithDefaultPollAndAccounts() throws Exception {
        logIn("public_profile", "manage_pages");
        com.squareup.picasso.Picasso.with(RuntimeEnvironment.getApplication()).setLoggingEnabled(true);
        final XChoicePollActivity screen = open(false);
        final MaterialSpinner accounts = screen.findViewById(R.id.accountSpinner);
        final android.widget.ImageView image1 = screen.findViewById(R.id.image1);
        final android.widget.ImageView picture = screen.findViewById(R.id.profilePicture);
        org.robolectric.shadows.ShadowLog.stream = System.out; try { waitFor(() -> accounts.getItems() != null && image1.getDrawable() != null && picture.getDrawable() != null); } finally { System.out.println("DBG " + accounts.getItems() + " " + image1.getDrawable() + " " + picture.getDrawable()); }

        assertEquals(2, screen.pollConfig.getPollItemCount());
        assertEquals(Reaction.like, screen.pollConfig.getReactions()[0]);
        assertEquals(Reaction.love, screen.pollConfig.getReactions()[1]);
        assertEquals(PostPrivacy.EVERYONE, screen.pollConfig.getPrivacy());
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, ((View) screen.findViewById(R.id.image3).getParent()).getVisibility());
        assertEquals(4, ((MaterialSpinner) screen.findViewById(R.id.privacySpinner)).getItems().size());
        assertEquals(3, ((MaterialSpinner) screen.findViewById(R.id.counterSpinner)).getItems().size());
        assertEquals(2, accounts.getItems().size());
        assertEquals(GraphApiStandIn.USER_NAME, accounts.getItems().get(0).toString());
        assertEquals(GraphApiStandIn.PAGE_NAME, accounts.getItems().get(1).toString());
        assertNotNull(screen.pollConfig.getTitle());
    }
}
