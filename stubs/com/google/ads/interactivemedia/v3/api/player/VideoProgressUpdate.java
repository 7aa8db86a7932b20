// Ad-SDK stand-in: the Google IMA SDK is not served by the registry here, so this file declares only
// the IMA members that the app calls. No ad server is reached: a stream request gets no answer.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {
    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }
}
