// Stand-in for the octiplex RTMP muxer (not served by Maven Central): hears the state of the RTMP connection.
package com.octiplex.android.rtmp;

import java.io.IOException;

public interface RtmpConnectionListener {
    void onConnected();
    void onReadyToPublish();
    void onConnectionError(IOException e);
}
