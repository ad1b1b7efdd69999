// Stand-in for the octiplex RTMP muxer (not served by Maven Central): an AAC audio frame for the RTMP muxer.
package com.octiplex.android.rtmp;

public interface AACAudioFrame {
    long getTimestamp();
    byte[] getData();
}
