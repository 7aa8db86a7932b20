// Ad-SDK stand-in: the Google IMA SDK is not served by the registry here, so this file declares only
// the IMA members that the app calls. No ad server is reached: a stream request gets no answer.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

public class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public static StreamDisplayContainer createStreamDisplayContainer(ViewGroup container, VideoStreamPlayer player) {
        return new StreamDisplayContainer() {
            @Override
            public void registerFriendlyObstruction(FriendlyObstruction friendlyObstruction) {
            }

            @Override
            public void unregisterAllFriendlyObstructions() {
            }
        };
    }

    public FriendlyObstruction createFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        return new FriendlyObstruction() {
        };
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings() {
            @Override
            public void setPlayerType(String playerType) {
            }

            @Override
            public void setPpid(String ppid) {
            }
        };
    }

    /**
     * The loader never answers a request: the app gives up on its own timeout.
     */
    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, StreamDisplayContainer container) {
        return new AdsLoader() {
            @Override
            public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            }

            @Override
            public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            }

            @Override
            public void addAdsLoadedListener(AdsLoadedListener listener) {
            }

            @Override
            public void removeAdsLoadedListener(AdsLoadedListener listener) {
            }

            @Override
            public void requestStream(StreamRequest request) {
            }

            @Override
            public void release() {
            }
        };
    }

    public StreamRequest createLiveStreamRequest(String assetKey, String apiKey) {
        return new StreamRequest() {
            @Override
            public void setFormat(StreamFormat format) {
            }
        };
    }
}
