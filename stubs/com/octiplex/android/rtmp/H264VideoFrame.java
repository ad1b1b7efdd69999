// Stand-in for the octiplex RTMP muxer (not served by Maven Central): a video frame, or the codec header, for the RTMP muxer.
package com.octiplex.android.rtmp;

public interface H264VideoFrame {
    boolean isHeader();
    long getTimestamp();
    byte[] getData();
    boolean isKeyframe();
}
