package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginStandIn;
import com.galvora.livepollforfacebook.services.StreamService;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchases;
import org.solovyev.android.checkout.RequestListener;

import standins.GraphApiStandIn;
import standins.PlayBillingStandIn;

/**
 * Starts the app's outside services as their stand-ins in stubs/ answer them: the Graph API
 * server, the Play billing service that Checkout binds, and the login service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected GraphApiStandIn graph;

    @Before
    public void startStandIns() throws Exception {
        graph = GraphApiStandIn.start();
        // The SDK keeps its state in statics, which outlive the application of an earlier test.
        ReflectionHelpers.setStaticField(FacebookSdk.class, "sdkInitialized", false);
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        FacebookSdk.setFacebookDomain(graph.domain());
        AccessToken.setCurrentAccessToken(null);
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billing, new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingStandIn());
        // This host has no Google Play services, whose ad id the SDK would otherwise wait for forever.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The device's encoders pass their input on, and its microphone records a 440 Hz tone.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 1280 * 720 * 3 / 2, copy));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, copy));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 44100));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                try {
                    // As long as the sound takes; Robolectric's SystemClock.sleep would not wait.
                    Thread.sleep(size * 1000L / (44100 * 2));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /**
     * The user as the launcher leaves them: logged in with the given permissions.
     */
    protected void logIn(String... permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken(graph.issueUserToken(Arrays.asList(permissions)), FacebookSdk.getApplicationId(),
                GraphApiStandIn.USER_ID, Arrays.asList(permissions), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null));
    }

    /**
     * Opens a poll screen as XChoicePollActivity.start and MillionairPollActivity.start do.
     */
    protected static <T extends Activity> T open(Class<T> screen, boolean live) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("live", live);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Premium, behind the store's check: the purchase history that the screen asked for holds the
     * premium product.
     */
    protected static void unlockPremium(Activity screen) throws Exception {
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
    }

    /**
     * Answers the login that the activity started, as the login service would: "grant", "grant,
     * then revoke" (the user takes the access back on the Facebook site at once), "cancel", or any
     * other text as an error message.
     */
    protected void answerLogin(Activity activity, String answer) {
        ShadowActivity shadow = shadowOf(activity);
        Intent login = shadow.getNextStartedActivityForResult().intent;
        shadow.getNextStartedActivity();
        Intent result;
        int resultCode = Activity.RESULT_OK;
        if (answer.startsWith("grant")) {
            Set<String> granted = LoginStandIn.permissions(login);
            String token = graph.issueUserToken(granted);
            if (answer.endsWith("revoke")) {
                graph.revokeToken(token);
            }
            result = LoginStandIn.grant(login, GraphApiStandIn.USER_ID, token, granted);
        } else if (answer.equals("cancel")) {
            result = LoginStandIn.cancel(login);
            resultCode = Activity.RESULT_CANCELED;
        } else {
            result = LoginStandIn.error(login, answer);
        }
        shadow.receiveResult(login, resultCode, result);
        idle();
    }

    /**
     * Opens the spinner's list and taps the entry with that text.
     */
    protected static void choose(MaterialSpinner spinner, String text) {
        spinner.expand();
        ListView list = spinner.getListView();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (list.getAdapter().getItem(position).toString().equals(text)) {
                list.performItemClick(null, position, position);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /**
     * Taps "change image" of an item and picks the image from the gallery; returns the intent that
     * opened the gallery.
     */
    protected static Intent pickImage(Activity screen, int changeImage, Uri image) {
        screen.findViewById(changeImage).performClick();
        idle();
        DialogFragment pickDialog = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("PickImageDialog");
        ((ViewGroup) pickDialog.getView()).getChildAt(0).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        return gallery;
    }

    /**
     * The intent that started StreamService.
     */
    protected static Intent waitForService() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(StreamService.class.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, as the app's background work posts to it.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the clock too, for the delayed work of background loopers such as Picasso's.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
