// Stand-in for the octiplex RTMP muxer (not served by Maven Central): the clock the RTMP muxer stamps its messages with.
package com.octiplex.android.rtmp;

public interface Time {
    long getCurrentTimestamp();
}
