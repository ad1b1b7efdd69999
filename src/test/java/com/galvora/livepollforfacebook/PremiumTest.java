package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galvora.livepollforfacebook.activities.XChoicePollActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchases;
import org.solovyev.android.checkout.RequestListener;

public class PremiumTest extends AppTestBase {

    @Test
    public void getPremiumIsRefusedByTheStoreAndUnlocksNothing() throws Exception {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        choose(screen.findViewById(R.id.counterSpinner), "4");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("PuchaseListenerException")));

        assertFalse(screen.isPremiumUnlocked());
        assertEquals(2, screen.pollConfig.getPollItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watermark).getVisibility());
    }

    @Test
    public void premiumFromTheStoreHidesAdAndWatermarkAndAllowsMoreItems() throws Exception {
        logIn("public_profile");
        XChoicePollActivity screen = open(XChoicePollActivity.class, false);
        // Behind the store's check: the purchase history holds the premium product.
        Bundle history = new Bundle();
        history.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(
                "{\"productId\":\"unlock_all_features\",\"orderId\":\"1\",\"packageName\":\"com.galvora.livepollforfacebook\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"t\"}")));
        history.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("")));
        Purchases purchases = ReflectionHelpers.callStaticMethod(Purchases.class, "fromBundle",
                ReflectionHelpers.ClassParameter.from(Bundle.class, history), ReflectionHelpers.ClassParameter.from(String.class, ProductTypes.IN_APP));
        Class<?> historyLoader = Class.forName("com.galvora.livepollforfacebook.activities.BasePollConfigActivity$HistoryLoader");
        RequestListener<Purchases> listener = ReflectionHelpers.callConstructor(historyLoader.asSubclass(RequestListener.class),
                ReflectionHelpers.ClassParameter.from(Class.forName("com.galvora.livepollforfacebook.activities.BasePollConfigActivity"), screen));
        listener.onSuccess(purchases);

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
