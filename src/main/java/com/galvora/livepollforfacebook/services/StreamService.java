/*
 * Runs a foreground service that streams a screen recording of a poll to a live video over RTMP
 * and polls the video's reaction counts. onStartCommand reads the PollConfig, takes a wake lock,
 * builds the CastingHelper, opens the muxer connection and starts a two-second counting loop whose
 * results update the ongoing notification, the CastingHelper and a database entry. The muxer
 * callbacks then run in order: onConnected creates the stream and arms the free-tier warning,
 * onReadyToPublish starts the ScreenRecorder, and the recorder hands encoded audio and video back
 * through the listener methods to the muxer. The notification's stop action leads to stopSelf and
 * onDestroy, which ends the live video through the Graph API and shares mRtmpMuxerStopped with the
 * publish callback.
 */
package com.galvora.livepollforfacebook.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.galvora.livepollforfacebook.CastingHelper;
import com.galvora.livepollforfacebook.R;
import com.galvora.livepollforfacebook.ScreenRecorder;
import com.galvora.livepollforfacebook.models.PollConfig;
import com.octiplex.android.rtmp.AACAudioFrame;
import com.octiplex.android.rtmp.AACAudioHeader;
import com.octiplex.android.rtmp.H264VideoFrame;
import com.octiplex.android.rtmp.RtmpConnectionListener;
import com.octiplex.android.rtmp.RtmpMuxer;
import com.octiplex.android.rtmp.Time;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.parceler.Parcels;

/**
 * Service that starts a Facebook live video and counts the reactions for the poll items sent with the configuration
 */
public class StreamService extends Service implements ScreenRecorder.ScreenRecordListener,
        RtmpConnectionListener {

    /**
     * The stop receiver sends this broadcast after stopping the service, with totalReactionCount
     * as an extra. STOP_STREAM_ACTION is the action that the notification's stop button broadcasts
     * and that the receiver listens for.
     */
    public static final String STOPPED_STREAM_ACTION = "STOPPED_STREAM_ACTION";
    public static final String STOP_STREAM_ACTION = "STOP_STREAM_ACTION";

    /**
     * Sent once, from a delayed post in onConnected, and only when the poll is not premium.
     */
    public static final String STREAM_TIMING_OUT_ACTION = "STREAM_TIMING_OUT_ACTION";

    public static final String LOG_TAG = "StreamService";
    /**
     * Every connection uses this host, port and app name; the stream key comes from streamPath.
     */
    private static final String DEFAULT_RTMP_HOST = "live-api.facebook.com";
    private static final int DEFAULT_RTMP_PORT = 80;
    private static final String DEFAULT_APP_NAME = "rtmp";
    private static final int AUDIO_BITRATE = 128000;

    /**
     * Request code for the stop button's broadcast PendingIntent.
     */
    private static final int STOP_STREAM_CODE = 777;
    /**
     * notify, startForeground and cancel all use this one id, so they act on the same ongoing
     * notification.
     */
    private static final int STREAMING_NOTIFICATION_ID = 3740;

    /**
     * Stream key taken from the configured stream URL in onStartCommand and used by onConnected to
     * create the stream.
     */
    private String streamPath;

    private PowerManager.WakeLock wakeLock;

    public static final String TAG = "StreamService";

    private NotificationCompat.Builder notification;
    private Bitmap notificationBigIcon;
    private NotificationManagerCompat notificationCompatManager;

    private FirebaseDatabase database;
    private Disposable countRegistration;

    /**
     * Written by the delayed stop thread in onDestroy and read in onReadyToPublish, which can run
     * on another thread; volatile makes the write visible there.
     */
    private volatile boolean mRtmpMuxerStopped;
    private RtmpMuxer mRtmpMuxer;
    private ScreenRecorder mScreenRecorder;

    private CastingHelper castingHelper;
    private Buffer[] buffer;

    long startTime = 0;
    /**
     * CastingHelper and ScreenRecorder are both given this capture size in pixels.
     */
    private int sizeX = 1280;
    private int sizeY = 720;
    private int VIDEO_BITRATE = 1000 * 1000;

    private int frameNumber = 0;

    /**
     * The warning delay is TIMELIMIT_MINUTES - TIMELIMIT_MINUTES_LEFT_BEFORE_WARNING = 20 minutes
     * after connecting.
     */
    private int TIMELIMIT_MINUTES = 30;
    private int TIMELIMIT_MINUTES_LEFT_BEFORE_WARNING = 10;

    /**
     * Bound to the thread that creates the service. It holds the timeout warning and is cleared in
     * onDestroy.
     */
    private Handler handler = new Handler();
    private BroadcastReceiver stopStreamBroadcastReceiver;

    private PollConfig pollConfig;



    /**
     * Expects extras holding a parceled PollConfig under pollConfig; a null intent or a missing
     * extra throws here. The notification builder is created after the counting loop subscribes.
     * The loop's first tick comes two seconds later and reads that builder.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        pollConfig = Parcels.unwrap(intent.getExtras().getParcelable("pollConfig"));

        streamPath = pollConfig.getStreamUrl().split("/rtmp/")[1];

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running for encoding and network work while the screen
        // is off. onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Facebook live poll wakelock");
        wakeLock.acquire();

        castingHelper = new CastingHelper(this, pollConfig, sizeX, sizeY, true);

        notificationCompatManager = NotificationManagerCompat.from(getApplicationContext());

        // Firebase is initialized before getInstance asks for the default database.
        FirebaseApp.initializeApp(this);
        database = FirebaseDatabase.getInstance();

        initRecorder();


        /**
          * Reactions counting
          * Here is where all the reactions of your streaming are counted.
          * Every two seconds an asynchronous request is made for the reaction count of every poll item,
          * then zipped together and used to update the poll notification with the right reaction count,
          * after that the results are pushed to the database.
         */
        Observable.interval(2, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap(new Function<Long, ObservableSource<int[]>>() {

                // Each tick builds one single-request observable per poll item and zips them, so
                // an array is emitted only after every item has answered; with zero items, zip
                // completes without emitting. flatMap does not wait for the previous round, so a
                // slow round can overlap the next tick and results can arrive out of order. A
                // failed request errors the whole chain.
                @Override
                public ObservableSource<int[]> apply(Long aLong) throws Exception {

                    List<Observable<Integer>> reactionCountObservables = new ArrayList<>();

                    for (int i = 0; i < pollConfig.getPollItemCount(); i++) {
                        reactionCountObservables.add(getReactionCount(i));
                    }

                    return Observable.zip(reactionCountObservables, new Function<Object[], int[]>() {
                        @Override
                        public int[] apply(@NonNull Object[] objects) throws Exception {
                            // Copies the zipped values in poll-item order, so boxed 3 and 5 become
                            // int {3, 5}.
                            int[] result = new int[objects.length];
                            for (int i = 0; i < objects.length; i++) {
                                result[i] = (int) objects[i];
                            }

                            return result;
                        }
                    });
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<int[]>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so onDestroy can dispose the interval.
                    countRegistration = d;
                }

                @Override
                public void onNext(int[] reactionCount) {
                    String reactionText = "";

                    // The stop receiver later sums these stored counts for its total.
                    castingHelper.setReactionCounts(reactionCount);

                    for (int j = 0; j < pollConfig.getPollItemCount(); j++) {
                        // With counts {3, 5} and reaction types LIKE and LOVE, this builds 3
                        // LIKES, 5 LOVES, with the trailing comma kept. getReactions must have at
                        // least getPollItemCount entries, because both arrays are indexed by poll
                        // item.
                        reactionText += reactionCount[j] + " " + pollConfig.getReactions()[j].name().toUpperCase() + "S, ";

                    }
                    notification.setContentText(reactionText);

                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                    // The expanded notification shows one bold line per returned count.
                    for (int x = 0; x < reactionCount.length; x++) {
                        inboxStyle.addLine(Html.fromHtml("<b>" + reactionCount[x] + " " + pollConfig.getReactions()[x].name().toUpperCase() + "S" + "</b>"));
                    }

                    notification.setStyle(inboxStyle);

                    if (notificationBigIcon != null) {
                        notification.setLargeIcon(notificationBigIcon);
                    }

                    // Posting again under the same id replaces the notification in place.
                    notificationCompatManager.notify(STREAMING_NOTIFICATION_ID, notification.build());

                    // Writes the same text to the reactions child of the poll's log reference.
                    // Exceptions, such as an unparsable reference URL, are logged so counting
                    // keeps going.
                    try {
                        DatabaseReference reactionHistoryRef = database.getReferenceFromUrl(pollConfig.getLogRef()).child("reactions");
                        reactionHistoryRef.setValue(reactionText);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // After an error the interval is terminated, so counts stop updating for the
                    // rest of the stream.
                    Crashlytics.logException(e);
                }

                @Override
                public void onComplete() {

                }
            });



        /**
          * Stop Live button in the system notification.
          * Using a broadcast for this, handled by stopStreamBroadcastReceiver.
        */
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                STOP_STREAM_CODE,
                new Intent(STOP_STREAM_ACTION),
                0);

        // setOngoing keeps the user from swiping the notification away. Its action fires
        // STOP_STREAM_ACTION through the broadcast PendingIntent created above.
        notification = new NotificationCompat.Builder(this)
            .setContentTitle(getString(R.string.notification_stream_live))
            .setSmallIcon(R.drawable.ic_videocam_black_24dp)
            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
            .setOngoing(true)
            .addAction(R.drawable.ic_videocam_off_black_24dp, getString(R.string.notification_stop), stopPendingIntent);

        notificationCompatManager.notify(STREAMING_NOTIFICATION_ID, notification.build());
        // Makes the service foreground with the same notification so it keeps running while
        // streaming.
        startForeground(STREAMING_NOTIFICATION_ID, notification.build());


        initBroadcastReceivers();


        // With START_NOT_STICKY, the system does not recreate the service if it kills it, so
        // onStartCommand never receives a null intent after such a kill.
        return Service.START_NOT_STICKY;
    }


    private void destroyRecorder() {
    }

    /**
     * On receipt, calls stopSelf and then unregisters itself. onDestroy runs after that and tries
     * to unregister again; that call fails and is caught and logged there. Then sums the last
     * reaction counts and broadcasts STOPPED_STREAM_ACTION with the total.
     */
    private void initBroadcastReceivers() {
        stopStreamBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                /* Stopping service here calls onDestroy, and the service can be closed properly */
                stopSelf();

                NotificationManagerCompat.from(getApplicationContext()).cancel(STREAMING_NOTIFICATION_ID);
                try {
                    // Unregistering receiver when stopping.
                    unregisterReceiver(stopStreamBroadcastReceiver);

                    // Broadcast that the stream has ended, with the total reaction count.
                    int totalCount = 0;
                    // Sums across poll items, so counts {3, 5} give a total of 8.
                    for (int i : castingHelper.getReactionCounts()) {
                        totalCount += i;
                    }

                    Intent finishIntent = new Intent(STOPPED_STREAM_ACTION);
                    finishIntent.putExtra("totalReactionCount", totalCount);
                    sendBroadcast(finishIntent);
                } catch (Exception e) {
                    Log.i(TAG, "onDestroy: " + e);
                    Crashlytics.logException(e);
                }
            }
        };

        registerReceiver(stopStreamBroadcastReceiver, new IntentFilter(STOP_STREAM_ACTION));
    }


    /**
     * Cleaning up all registered callbacks and subscriptions
     */
    @Override
    public void onDestroy() {
        // Cleanup order: notification, receiver, counting loop, timeout warning, live video,
        // recorder, muxer, casting and wake lock.
        super.onDestroy();

        NotificationManagerCompat.from(getApplicationContext()).cancel(STREAMING_NOTIFICATION_ID);
        try {
            unregisterReceiver(stopStreamBroadcastReceiver);
        } catch (Exception e) {
            Log.i(TAG, "onDestroy: " + e);
            Crashlytics.logException(e);
        }

        // Stops the counting loop so no later tick updates the notification or the database.
        if (!countRegistration.isDisposed()) {
            countRegistration.dispose();
        }

        destroyRecorder();
        // Removes the pending timeout warning, if any.
        handler.removeCallbacksAndMessages(null);

        // Ending the live video when stopping StreamService
        Bundle params = new Bundle();
        // A POST of end_live_video to the live video's node ends the broadcast. The request runs
        // asynchronously and its response is only logged.
        params.putBoolean("end_live_video", true);

        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), pollConfig.getContentId() + "/", params, HttpMethod.POST,
            new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    Log.i("end_live", "onCompleted: " + response.getRawResponse());
                }
            });
        graphRequest.executeAsync();

        // The recorder is quit before the muxer stop is scheduled.
        if (mScreenRecorder != null) {
            mScreenRecorder.quit();
        }

        if (mRtmpMuxer != null) {

            // Stops the muxer on a separate thread after a one-second pause, off the main thread.
            // The flag it sets makes a later onReadyToPublish delete the stream instead of
            // recording.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        mRtmpMuxer.stop();
                        mRtmpMuxerStopped = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }).start();
        }

        // castingHelper and wakeLock are set in onStartCommand, so this teardown relies on the
        // service having been started.
        castingHelper.release();

        wakeLock.release();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }



    private void initRecorder() {
        // The muxer's timestamps are wall-clock milliseconds.
        mRtmpMuxer = new RtmpMuxer(DEFAULT_RTMP_HOST, DEFAULT_RTMP_PORT, new Time() {
            @Override
            public long getCurrentTimestamp() {
                return System.currentTimeMillis();
            }
        });

        // Connecting does network work, so it runs off the main thread; onConnected creates the
        // stream.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Connects to the rtmp application on the default host with this service as
                    // the listener; a successful connection leads to onConnected.
                    mRtmpMuxer.start(StreamService.this, DEFAULT_APP_NAME, "rtmp://" + DEFAULT_RTMP_HOST + '/' + DEFAULT_APP_NAME, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                return null;
            }
        }.execute();

        System.setProperty("org.bytedeco.javacpp.logger.debug", "true");
    }

    /**
     * Requests the total count of the given poll item's reaction type on the live video
     */
    private Observable<Integer> getReactionCount(final int i) {
        // Runs a blocking Graph request on the counting loop's io thread when subscribed, and
        // emits one count.
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {

                // The request path is contentId/reactions?type=TYPE&summary=total_count, with TYPE
                // being the item's upper-cased reaction name.
                String requestUrl = pollConfig.getContentId() +
                        "/reactions?type=" +
                        pollConfig.getReactions()[i].name().toUpperCase() +
                        "&summary=total_count";

                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        requestUrl
                );

                // A response without a summary object or total_count throws, and that fails the
                // whole round.
                GraphResponse response = request.executeAndWait();
                return response
                        .getJSONObject()
                        .getJSONObject("summary")
                        .getInt("total_count");
            }
        });
    }


    /**
     * Wraps each encoded H.264 buffer from ScreenRecorder as a muxer frame. The header flag marks
     * configuration data, and every non-header frame is reported as a keyframe. Send failures are
     * only printed, so frames are dropped without stopping the stream.
     */
    @Override
    public void OnReceiveScreenRecordData(MediaCodec.BufferInfo bufferInfo, final boolean header, final long timestamp, @android.support.annotation.NonNull final byte[] data) {

        try {
            mRtmpMuxer.postVideo(new H264VideoFrame() {
                @Override
                public boolean isHeader() {
                    return header;
                }

                @Override
                public long getTimestamp() {
                    return timestamp;
                }

                @android.support.annotation.NonNull
                @Override
                public byte[] getData() {
                    return data;
                }

                @Override
                public boolean isKeyframe() {
                    return !header;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Audio output is split by the header flag. The header buffer sets the muxer's AAC
     * configuration with its channel count and sample size index. Every other buffer is posted as
     * a frame with its timestamp, and IOExceptions are only printed.
     */
    @Override
    public void OnReceiveAudioRecordData(MediaCodec.BufferInfo bufferInfo, final boolean header, final long timestamp, @android.support.annotation.NonNull final byte[] data, final int numberOfChannel, final int sampleSizeIndex) {

        if (header) {

            mRtmpMuxer.setAudioHeader(new AACAudioHeader() {
                @android.support.annotation.NonNull
                @Override
                public byte[] getData() {
                    return data;
                }

                @Override
                public int getNumberOfChannels() {
                    return numberOfChannel;
                }

                @Override
                public int getSampleSizeIndex() {
                    return sampleSizeIndex;
                }
            });
        } else {

            try {

                mRtmpMuxer.postAudio(new AACAudioFrame() {
                    @Override
                    public long getTimestamp() {
                        return timestamp;
                    }

                    @android.support.annotation.NonNull
                    @Override
                    public byte[] getData() {
                        return data;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Called after the RTMP connection succeeds. Creating the stream with the stream key is
     * network work, so it runs in an AsyncTask; success leads to onReadyToPublish.
     */
    @Override
    public void onConnected() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    mRtmpMuxer.createStream(streamPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();


        if (!pollConfig.isPremium()) {

            // The delay is (30 - 10) * 60 * 1000 = 1,200,000 ms, so non-premium polls get the
            // warning 20 minutes in, ten minutes before the 30-minute limit.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent(STREAM_TIMING_OUT_ACTION));
                }
            }, (TIMELIMIT_MINUTES - TIMELIMIT_MINUTES_LEFT_BEFORE_WARNING) * 60 * 1000);
        }

    }

    @Override
    public void onReadyToPublish() {
        // When onDestroy stopped the muxer before the server was ready, nothing is recorded and
        // the stream is removed instead of being left open.
        if (mRtmpMuxerStopped) {
            try {
                mRtmpMuxer.deleteStream();
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            // Otherwise recording begins, and encoded data flows back through the two OnReceive
            // methods into the muxer.
            initiateScreenRecording();
        }
    }

    /**
     * Creates the encoder at the shared capture size with this service as listener, starts it, and
     * then has CastingHelper capture into it.
     */
    private void initiateScreenRecording() {
        mScreenRecorder = new ScreenRecorder(sizeX,
                sizeY,
                VIDEO_BITRATE,
                1,
                44100,
                AUDIO_BITRATE,
                this);
        mScreenRecorder.start();

        castingHelper.startCapturingView(30, mScreenRecorder);
    }

    @Override
    public void onConnectionError(@android.support.annotation.NonNull IOException e) {
        // Connection errors are only logged. Nothing retries or stops the service, so it runs
        // until it is stopped.
        Log.e(LOG_TAG, "onConnectionError: ", e);
        Crashlytics.logException(e);
    }
}
