// Ad-SDK stand-in: the Google IMA SDK is not served by the registry here, so this file declares only
// the IMA members that the app calls. No ad server is reached: a stream request gets no answer.
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdsLoadedListener(AdsLoadedListener listener);

    void removeAdsLoadedListener(AdsLoadedListener listener);

    void requestStream(StreamRequest request);

    void release();

    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
