// Ad-SDK stand-in: the Google IMA SDK is not served by the registry here, so this file declares only
// the IMA members that the app calls. No ad server is reached: a stream request gets no answer.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    StreamManager getStreamManager();
}
