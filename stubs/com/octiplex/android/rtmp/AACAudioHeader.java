// Stand-in for the octiplex RTMP muxer (not served by Maven Central): the AAC codec header for the RTMP muxer.
package com.octiplex.android.rtmp;

public interface AACAudioHeader {
    byte[] getData();
    int getNumberOfChannels();
    int getSampleSizeIndex();
}
