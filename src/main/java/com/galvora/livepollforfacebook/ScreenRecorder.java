/*
 * Turns queued bitmaps and microphone PCM into encoded H.264 and AAC buffers for one listener.
 * start() stamps the shared clock and launches a video thread and an audio thread; each loops
 * while the volatile running flag holds, feeding its encoder through queue() and then emptying it
 * through drain(), which calls deliver() and so the listener on that encoder's own thread, not the
 * caller's. addFrame() is the only path by which frames reach the video thread, through a two-slot
 * queue. quit() only clears the flag, so each thread exits at its next loop check and frees its
 * resources in its finally block.
 */
package com.galvora.livepollforfacebook;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encodes the frames it is handed to H.264 and the microphone to AAC with the device's MediaCodec
 * encoders, each on a thread of its own. For each codec the listener first gets its config (the
 * codec-specific data of its output format) with header true, then every encoded frame, with
 * timestamps in milliseconds since start().
 */
public class ScreenRecorder {

    /**
     * Both callbacks are invoked from the recorder's worker threads, video from one and audio from
     * the other, so they can run at the same time as each other.
     */
    public interface ScreenRecordListener {
        void OnReceiveScreenRecordData(MediaCodec.BufferInfo bufferInfo, boolean header, long timestamp, byte[] data);

        /**
         * sampleSizeIndex is the AAC sampling frequency index of the sample rate, e.g. 4 for 44100.
         */
        void OnReceiveAudioRecordData(MediaCodec.BufferInfo bufferInfo, boolean header, long timestamp, byte[] data, int numberOfChannel, int sampleSizeIndex);
    }

    private static final String LOG_TAG = "ScreenRecorder";
    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    /**
     * Only a hint to the encoder; the real rate is however often addFrame is called, since each
     * input is stamped with elapsed wall-clock time in queue().
     */
    private static final int FRAME_RATE = 30;
    /**
     * AAC-LC codes 1024 samples per frame, so each microphone read is sized to fill exactly one
     * encoder frame.
     */
    private static final int SAMPLES_PER_AAC_FRAME = 1024;
    /**
     * 10 ms, the longest queue() waits for a free input buffer before that input is dropped.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * The position of a rate in this table is the AAC sampling-frequency index handed to the
     * listener.
     */
    private static final int[] AAC_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private final int width;
    private final int height;
    private final int videoBitrate;
    private final int audioChannels;
    private final int sampleRate;
    private final int audioBitrate;
    private final ScreenRecordListener listener;
    /**
     * Capacity 2 bounds memory and latency: offer() returns false when full, so a slow encoder
     * makes new frames drop rather than block the caller.
     */
    private final BlockingQueue<Bitmap> frames = new ArrayBlockingQueue<>(2);
    /**
     * volatile so both worker threads see the change made by quit() on another thread.
     */
    private volatile boolean running;
    /**
     * Set in start() before either thread is started, so both threads see it; every presentation
     * time is measured from it.
     */
    private long startNanos;

    public ScreenRecorder(int width, int height, int videoBitrate, int audioChannels, int sampleRate, int audioBitrate, ScreenRecordListener listener) {
        this.width = width;
        this.height = height;
        this.videoBitrate = videoBitrate;
        this.audioChannels = audioChannels;
        this.sampleRate = sampleRate;
        this.audioBitrate = audioBitrate;
        this.listener = listener;
    }

    public void start() {
        running = true;
        // Stamped before the threads start, so the first input of either stream gets a time near
        // zero and audio and video share one clock.
        startNanos = System.nanoTime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordVideo();
            }
        }, "ScreenRecorder video").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordAudio();
            }
        }, "ScreenRecorder audio").start();
    }

    /**
     * Queues a frame for the video encoder; it is dropped while the encoder is still busy with two.
     */
    public void addFrame(Bitmap frame) {
        // After quit() frames are ignored, so nothing builds up for a thread that is stopping.
        if (running) {
            // offer() returns false when both slots are taken; that frame is simply lost.
            frames.offer(frame);
        }
    }

    /**
     * Both threads stop after their current frame and release their encoder and the microphone.
     */
    public void quit() {
        // Only signals; a thread may still be inside an encoder call when this returns, and it
        // delivers whatever its last drain finds.
        running = false;
    }

    private void recordVideo() {
        MediaCodec encoder = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
            // Semi-planar YUV420 is requested because toNv12 writes exactly that byte layout into
            // each input buffer.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // Asks for a key frame every 2 seconds.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
            encoder = MediaCodec.createEncoderByType(VIDEO_MIME);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // Allocated once and reused for every frame: for 1280x720, argb holds 921600 ints and
            // nv12 921600 + 460800 = 1382400 bytes, a full Y plane plus half as much interleaved
            // chroma.
            int[] argb = new int[width * height];
            byte[] nv12 = new byte[width * height * 3 / 2];
            while (running) {
                // Waits at most 100 ms, so the loop rechecks running and keeps draining output
                // even when no frame arrives.
                Bitmap frame = frames.poll(100, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    // Copies width x height pixels with stride width, so each frame must be at
                    // least that size or getPixels throws and ends the thread.
                    frame.getPixels(argb, 0, width, 0, 0, width, height);
                    toNv12(argb, nv12);
                    queue(encoder, nv12, nv12.length);
                }
                // Drained on every pass, frame or not, so encoded output and the format-change
                // header reach the listener without waiting for the next frame.
                drain(encoder, true);
            }
        } catch (Exception e) {
            // Any failure, including an interrupted poll, ends only this thread; the audio thread
            // carries on.
            Log.e(LOG_TAG, "Video encoding stopped", e);
        } finally {
            release(encoder);
        }
    }

    private void recordAudio() {
        MediaCodec encoder = null;
        AudioRecord audioRecord = null;
        try {
            // Any channel count other than 2 opens the microphone in mono.
            int channelConfig = audioChannels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            // 16-bit samples: 1024 samples x 2 bytes x channels, e.g. 4096 bytes for stereo, one
            // AAC frame per read.
            byte[] pcm = new byte[SAMPLES_PER_AAC_FRAME * 2 * audioChannels];
            // The recorder's buffer must be at least the platform minimum and also large enough to
            // hold one whole read.
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT), pcm.length);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, audioChannels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
            // Lets the encoder take a whole read as one input buffer.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, pcm.length);
            encoder = MediaCodec.createEncoderByType(AUDIO_MIME);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // Recording starts only once the encoder is running, so the first read already has an
            // encoder to go to.
            audioRecord.startRecording();
            while (running) {
                // A result of zero or a negative error code queues nothing, but output is still
                // drained below.
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read > 0) {
                    queue(encoder, pcm, read);
                }
                drain(encoder, false);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Audio encoding stopped", e);
        } finally {
            // The microphone is released even when encoder setup failed; release(encoder) copes
            // with a null encoder.
            if (audioRecord != null) {
                audioRecord.release();
            }
            release(encoder);
        }
    }

    private void queue(MediaCodec encoder, byte[] data, int length) {
        // A negative index means no input buffer freed up within the timeout, and this data is
        // dropped rather than held.
        int index = encoder.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer input = encoder.getInputBuffer(index);
            input.clear();
            input.put(data, 0, length);
            // Presentation time in microseconds since start(), e.g. 1.5 s after start gives
            // 1500000.
            encoder.queueInputBuffer(index, 0, length, (System.nanoTime() - startNanos) / 1000, 0);
        }
    }

    /**
     * Hands on everything the encoder has ready. The config buffers that some encoders also emit
     * are skipped: their data already went out as the header.
     */
    private void drain(MediaCodec encoder, boolean video) {
        // One BufferInfo is reused for every buffer in this pass, and the listener receives that
        // same object.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index;
        // Timeout 0 returns at once; the loop ends only on INFO_TRY_AGAIN_LATER, and other
        // negative codes fall through both branches and it asks again.
        while ((index = encoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change comes before the first encoded buffer, so the listener gets
                // the header ahead of any frame.
                MediaFormat format = encoder.getOutputFormat();
                byte[] header = bytes(format.getByteBuffer("csd-0"));
                if (video) {
                    // H.264 keeps its SPS in csd-0 and its PPS in csd-1.
                    byte[] pps = bytes(format.getByteBuffer("csd-1"));
                    // SPS followed directly by PPS, e.g. a 15-byte SPS and a 4-byte PPS give a
                    // 19-byte header.
                    byte[] spsAndPps = new byte[header.length + pps.length];
                    System.arraycopy(header, 0, spsAndPps, 0, header.length);
                    System.arraycopy(pps, 0, spsAndPps, header.length, pps.length);
                    header = spsAndPps;
                }
                // The header always carries timestamp 0.
                deliver(video, info, true, 0, header);
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                // Only the bytes from offset to offset + size are valid; setting position and
                // limit makes get() copy exactly those.
                output.position(info.offset);
                output.limit(info.offset + info.size);
                byte[] data = new byte[info.size];
                output.get(data);
                // Released right after copying so the encoder can reuse the buffer; data is its
                // own copy.
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    // Microseconds to milliseconds, e.g. 1500000 becomes 1500.
                    deliver(video, info, false, info.presentationTimeUs / 1000, data);
                }
            }
        }
    }

    private void deliver(boolean video, MediaCodec.BufferInfo info, boolean header, long timestamp, byte[] data) {
        if (video) {
            listener.OnReceiveScreenRecordData(info, header, timestamp, data);
        } else {
            // Linear search of the table; e.g. 44100 stops at index 4, and a rate not in the table
            // stops at the last index, 12.
            int sampleRateIndex = 0;
            while (sampleRateIndex < AAC_SAMPLE_RATES.length - 1 && AAC_SAMPLE_RATES[sampleRateIndex] != sampleRate) {
                sampleRateIndex++;
            }
            listener.OnReceiveAudioRecordData(info, header, timestamp, data, audioChannels, sampleRateIndex);
        }
    }

    private static byte[] bytes(ByteBuffer buffer) {
        if (buffer == null) {
            // An absent buffer gives an empty array, so a format without csd-1 yields a header of
            // csd-0 alone.
            return new byte[0];
        }
        byte[] bytes = new byte[buffer.remaining()];
        // Reads through a duplicate so the format's own buffer keeps its position.
        buffer.duplicate().get(bytes);
        return bytes;
    }

    /**
     * ARGB to NV12 (YUV420SemiPlanar) with the BT.601 integer formulas: a full Y plane, then U and
     * V interleaved for each 2x2 block.
     */
    private void toNv12(int[] argb, byte[] nv12) {
        // Chroma bytes start right after the width * height luma bytes.
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = argb[y * width + x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                // e.g. white (255, 255, 255): 220 * 255 + 128 = 56228, shifted right by 8 gives
                // 219, plus 16 gives 235; black gives 16.
                nv12[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Only the top-left pixel of each 2x2 block supplies chroma; the other three are
                // not averaged in.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // U is written before V, the NV12 order; for white or any grey both sums come
                    // to 128 after the offset.
                    nv12[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    nv12[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static void release(MediaCodec encoder) {
        if (encoder != null) {
            try {
                // stop() throws IllegalStateException when the codec never started, e.g. when
                // configure failed; release() still runs after it.
                encoder.stop();
            } catch (IllegalStateException e) {
                Log.w(LOG_TAG, "Encoder was not running", e);
            }
            encoder.release();
        }
    }
}
