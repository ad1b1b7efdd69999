/*
 * Takes a poll live from the poll screen and runs the StreamService it starts under Robolectric.
 * The tests then check the RTMP muxer output, the reaction summary in the notification, the log in
 * the database, the renderer's counters, the time warning and the stop path. goLive must run first
 * in each test, because it fills screen, config and service, which every helper and assertion
 * reads. Reactions are added through graph for the config's content id, and the service's private
 * fields are read by reflection. Each test destroys the service at its end.
 */
package com.galvora.livepollforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvora.livepollforfacebook.activities.XChoicePollActivity;
import com.galvora.livepollforfacebook.models.PollConfig;
import com.galvora.livepollforfacebook.services.StreamService;
import com.galvora.livepollforfacebook.ui.ReactionIconWithCounter;
import com.google.firebase.database.FirebaseDatabase;
import com.octiplex.android.rtmp.RtmpMuxer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class StreamServiceTest extends AppTestBase {

    /**
     * These three fields stay null until goLive sets them. notification() and every assertion
     * depend on them.
     */
    private XChoicePollActivity screen;
    private PollConfig config;
    private ServiceController<StreamService> service;

    /**
     * Publishes live from the poll screen and runs the service it starts, as the system would.
     */
    private void goLive(boolean premium) throws Exception {
        // Only public_profile is granted at first. The publish click is followed by a granted
        // login answer before the service starts.
        logIn("public_profile");
        screen = open(XChoicePollActivity.class, true);
        if (premium) {
            unlockPremium(screen);
        }
        screen.findViewById(R.id.publish).performClick();
        answerLogin(screen, "grant");
        // The config is read back from the service's own start intent, so the stream URL, content
        // id and log reference match what the service uses.
        Intent started = waitForService();
        config = Parcels.unwrap(started.getParcelableExtra("pollConfig"));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        // Listing the started service as running makes the ActivityManager report it as the system
        // would while it runs. The stop test empties this list again before destroying the
        // service.
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Runs create and then onStartCommand with flags 0 and start id 1, the calls the system
        // would make.
        service = Robolectric.buildService(StreamService.class, started).create().startCommand(0, 1);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its reaction summary under notification id 3740. A null result means
        // nothing is posted under that id.
        return shadowOf(manager).getNotification(3740);
    }

    @Test
    public void streamsThePollWithLiveReactionCounts() throws Exception {
        goLive(false);
        assertEquals(screen.getString(R.string.notification_stop), shadowOf(service.get()).getLastForegroundNotification().actions[0].title);
        final RtmpMuxer muxer = ReflectionHelpers.getField(service.get(), "mRtmpMuxer");
        waitFor(() -> muxer.getVideoFrames() > 2 && muxer.getAudioFrames() > 2);
        assertEquals(config.getStreamUrl().split("/rtmp/")[1], muxer.getStreamName());
        assertEquals(1, muxer.getAudioHeader().getNumberOfChannels());
        assertEquals(4, muxer.getAudioHeader().getSampleSizeIndex());
        // Each audio frame carries its own sound.
        final byte[] heard = muxer.getLastAudioData();
        waitFor(() -> !Arrays.equals(heard, muxer.getLastAudioData()));

        graph.addReactions(config.getContentId(), "LIKE", 3);
        graph.addReactions(config.getContentId(), "LOVE", 5);
        // The summary pairs each count with its pluralised type and keeps a trailing comma and
        // space after the last entry.
        waitFor(() -> "3 LIKES, 5 LOVES, ".equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT))));
        // The same summary text is stored under reactions at the config's log reference.
        assertEquals("3 LIKES, 5 LOVES, ", FirebaseDatabase.getInstance().getReferenceFromUrl(config.getLogRef()).child("reactions").getValue());
        CastingHelper casting = ReflectionHelpers.getField(service.get(), "castingHelper");
        Object renderer = ReflectionHelpers.getField(casting, "renderer");
        final ReactionIconWithCounter[] counters = ReflectionHelpers.getField(renderer, "reactionIcons");
        // The renderer keeps the first counts it gets and shows them from the next ones on.
        waitFor(() -> counters[1].getReactionCountTextView().getText().toString().equals("5"));

        // Without premium the open poll screen warns 20 minutes after connecting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.get_premium_times_up), warning.getContentView().getText().toString());
        service.destroy();
    }

    @Test
    public void stopEndsTheVideoAndHidesTheOverlay() throws Exception {
        goLive(false);
        graph.addReactions(config.getContentId(), "LIKE", 501);
        // Waiting until the count reaches the notification shows that reactions are being polled
        // before stop is clicked.
        waitFor(() -> String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("501 LIKES"));
        screen.findViewById(R.id.stopStreaming).performClick();
        idle();

        // The stop button makes the service stop itself, and the screen shows the rating dialog.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The system destroys the stopped service.
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        // The muxer is taken before destroy so that its connection can still be checked
        // afterwards.
        final RtmpMuxer muxer = ReflectionHelpers.getField(service.get(), "mRtmpMuxer");
        service.destroy();
        assertNull(notification());
        // After destroy, the content's node on the graph must report status VOD, the muxer must
        // disconnect and the overlay must be hidden.
        waitFor(() -> "VOD".equals(graph.getNode(config.getContentId()).get("status").getAsString()));
        waitFor(() -> !muxer.isConnected());
        waitFor(() -> screen.findViewById(R.id.streamingOverlay).getVisibility() == View.GONE);
    }

    @Test
    public void serverReadyAfterTheStopStartsNoRecording() throws Exception {
        goLive(false);
        final RtmpMuxer muxer = ReflectionHelpers.getField(service.get(), "mRtmpMuxer");
        waitFor(() -> muxer.getStreamName() != null);
        Object recorder = ReflectionHelpers.getField(service.get(), "mScreenRecorder");
        service.destroy();
        // Once mRtmpMuxerStopped is true, a late onReadyToPublish call must leave mScreenRecorder
        // as the same object, so no new recorder is made.
        waitFor(() -> ReflectionHelpers.getField(service.get(), "mRtmpMuxerStopped"));

        service.get().onReadyToPublish();
        assertSame(recorder, ReflectionHelpers.getField(service.get(), "mScreenRecorder"));
    }

    @Test
    public void premiumStreamGetsNoTimeWarning() throws Exception {
        goLive(true);
        final RtmpMuxer muxer = ReflectionHelpers.getField(service.get(), "mRtmpMuxer");
        waitFor(() -> muxer.getStreamName() != null);
        // This is the same twenty minutes of main-looper time after which the non-premium test
        // sees its warning.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));

        assertTrue(config.isPremium());
        // No broadcast sent during that time may carry the timing-out action.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals(StreamService.STREAM_TIMING_OUT_ACTION, broadcast.getAction());
        }
        service.destroy();
    }
}
