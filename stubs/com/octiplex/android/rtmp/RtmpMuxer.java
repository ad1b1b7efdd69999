// Stand-in for the octiplex RTMP muxer (not served by Maven Central). The live server is not
// rebuilt: connecting succeeds at once, a created stream is ready to publish, and what is posted
// is counted (stream name, headers, frames, the last audio frame's data) so a run can see what
// reached the server.
package com.octiplex.android.rtmp;

import java.io.IOException;

public class RtmpMuxer {

    private final String host;
    private final int port;
    /**
     * This clock is stored but never read; the library stamps each message it sends with it.
     */
    private final Time time;
    private RtmpConnectionListener listener;
    private boolean connected;
    private String streamName;
    private AACAudioHeader audioHeader;
    private int videoFrames;
    private int audioFrames;
    private byte[] lastAudioData;

    public RtmpMuxer(String host, int port, Time time) {
        this.host = host;
        this.port = port;
        this.time = time;
    }

    /**
     * The app, url and pageUrl arguments are ignored here; the library sends them to the server in
     * the RTMP connect command.
     */
    public synchronized void start(RtmpConnectionListener listener, String app, String url, String pageUrl) throws IOException {
        this.listener = listener;
        connected = true;
        listener.onConnected();
    }

    public synchronized void createStream(String name) throws IOException {
        if (!connected) {
            throw new IOException("Not connected to " + host + ":" + port);
        }
        if (streamName != null) {
            throw new IOException("Stream " + streamName + " already created");
        }
        streamName = name;
        listener.onReadyToPublish();
    }

    public synchronized void deleteStream() throws IOException {
        streamName = null;
    }

    public synchronized void stop() {
        connected = false;
        streamName = null;
    }

    public synchronized void postVideo(H264VideoFrame frame) throws IOException {
        checkPublishing();
        if (videoFrames == 0 && !frame.isHeader()) {
            throw new IOException("The first video frame must be the codec header");
        }
        videoFrames++;
    }

    public synchronized void setAudioHeader(AACAudioHeader header) {
        audioHeader = header;
    }

    public synchronized void postAudio(AACAudioFrame frame) throws IOException {
        checkPublishing();
        if (audioHeader == null) {
            throw new IOException("Audio posted before its header");
        }
        audioFrames++;
        lastAudioData = frame.getData();
    }

    private void checkPublishing() throws IOException {
        if (!connected || streamName == null) {
            throw new IOException("Not publishing");
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getStreamName() {
        return streamName;
    }

    public synchronized AACAudioHeader getAudioHeader() {
        return audioHeader;
    }

    public synchronized int getVideoFrames() {
        return videoFrames;
    }

    public synchronized int getAudioFrames() {
        return audioFrames;
    }

    public synchronized byte[] getLastAudioData() {
        return lastAudioData;
    }
}
