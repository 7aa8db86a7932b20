/*
 * Drives IMA dynamic ad insertion for a stream player. requestAdvertisements builds a display
 * container over adContainer and registers every view under each friendly obstruction key. It then
 * creates an AdsLoader with this object as listener and sends the stream request. A 5-second
 * timeout on a main-looper handler turns silence into onAdError(null). onAdsManagerLoaded cancels
 * that timeout and either starts the returned StreamManager or, if releaseRequested is set, tears
 * down at once. releaseInternal destroys the manager, the loader and the container in that order,
 * and starts a new request when requestPending is set.
 */
package tv.mirada.iris.android.player.adverts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.google.android.exoplayer2.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.WeakHashMap;

import tv.mirada.iris.android.player.PlayerLogger;
import tv.mirada.iris.android.player.model.PlayerAsset;
import tv.mirada.iris.android.player.model.StreamingPlayerAsset;

public class DaiAdvertisementManager implements AdvertisementManager, AdEvent.AdEventListener, AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener {
    /**
     * Told of every ad error, including the timeout; when null, errors only lead to release.
     */
    public AdvertisementListener advertisementListener;

    public StreamDisplayContainer displayContainer;

    public AdsLoader adsLoader;
    public StreamManager streamManager;
    public final VideoStreamPlayer streamPlayer;
    public final Context context;
    public final ImaSdkFactory sdkFactory;
    public ViewGroup adContainer;
    /**
     * Only the keys are read: each is a view whose whole subtree is registered as an obstruction
     * on every request, and weak keys let a view drop out once nothing else references it.
     */
    public final WeakHashMap friendlyObstructions = new WeakHashMap<>();
    /**
     * Read by requestAdvertisements and then cleared, so it must be set again before each request.
     */
    public StreamingPlayerAsset asset = null;
    public AssetType assetType = null;
    /**
     * When set, a StreamManager that arrives later is destroyed instead of initialised.
     */
    public boolean releaseRequested = false;
    /**
     * When set, releaseInternal starts a new request right after tearing down.
     */
    public boolean requestPending = false;
    /**
     * Runs the timeout on the main thread, the same thread the callbacks assert they run on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public DaiAdvertisementManager(Context context, VideoStreamPlayer streamPlayer) {
        PlayerLogger.log("DaiAdvertisementManager", "creating DaiAdvertisementManager ");
        this.context = context;
        this.streamPlayer = streamPlayer;
        this.sdkFactory = ImaSdkFactory.getInstance();
    }

    // collect views recursively
    public static ArrayList collectViews(View view) {
        // A leaf view yields a one-element list.
        if (!(view instanceof ViewGroup)) {
            ArrayList result = new ArrayList<>();
            result.add(view);
            return result;
        }
        ArrayList result = new ArrayList<>();
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            ArrayList childViews = collectViews(child);
            result.addAll(childViews);
        }
        // Order is post-order, with descendants first and the group last: a group with leaf
        // children A and B gives [A, B, group].
        result.add(view);
        return result;
    }

    public final void releaseInternal() {
        // Cancelling the timeout first keeps it from calling onAdError after the objects are gone.
        handler.removeCallbacksAndMessages(null);
        releaseRequested = false;
        PlayerLogger.log("DaiAdvertisementManager", "releaseInternal");
        // unload current ads
        if (streamManager != null) {
            streamManager.destroy();
            streamManager = null;
        }
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader.removeAdErrorListener(this);
            adsLoader.removeAdsLoadedListener(this);
            adsLoader = null;
        }
        if (displayContainer != null) {
            displayContainer.unregisterAllFriendlyObstructions();
            displayContainer = null;
        }
        // The new request starts only after the old container and loader are cleared, so they are
        // replaced rather than overlapped; asset and assetType must already be set.
        if (requestPending) {
            PlayerLogger.log("DaiAdvertisementManager", "Release completed and request pending: calling requestAdvertisementsUrlInternal");
            requestAdvertisements();
        }
    }

    public final void requestAdvertisements() {
        requestPending = false;
        PlayerLogger.log("DaiAdvertisementManager", "requestAdvertisementsUrlInternal ");
        // Dereferences asset, so a call without a set asset throws here.
        PlayerLogger.log("DaiAdvertisementManager", "\t>>Asset key: " + asset.assetKey + " ppid: " + asset.ppid + " api key: " + asset.apiKey);
        displayContainer = ImaSdkFactory.createStreamDisplayContainer(adContainer, streamPlayer);

        // Each key is expanded with collectViews, so nested children are registered one by one.
        Set<View> views = friendlyObstructions.keySet();
        for (View view : views) {
            ArrayList<View> obstructionViews = collectViews(view);
            Log.d("DaiAdvertisementManager", "Registering " + obstructionViews.size() + " friendly obstruction views");
            for (int i = 0; i < obstructionViews.size(); i++) {
                displayContainer.registerFriendlyObstruction(ImaSdkFactory.getInstance().createFriendlyObstruction(obstructionViews.get(i), FriendlyObstructionPurpose.NOT_VISIBLE,
                        "This overlay does not impact viewability"));
            }
        }

        ImaSdkSettings settings = ImaSdkFactory.getInstance().createImaSdkSettings();
        settings.setPlayerType("google/exoplayer");
        settings.setPpid(asset.ppid);
        adsLoader = sdkFactory.createAdsLoader(context, settings, displayContainer);
        // Add listeners for when ads are loaded and for errors.
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
        // Request video ads.
        StreamRequest req = null;
        // Any packaging other than DASH is requested as HLS.
        StreamRequest.StreamFormat streamFormat = asset.packaging == PlayerAsset.Packaging.DASH ? StreamRequest.StreamFormat.DASH : StreamRequest.StreamFormat.HLS;
        // Only LIVE builds a request, from the asset key and API key; other types leave req null.
        switch (assetType) {
            case LIVE:
                req = sdkFactory.createLiveStreamRequest(asset.assetKey, asset.apiKey);
                req.setFormat(streamFormat);
                break;
            case VOD:
                break;
            default:
                break;
        }
        adsLoader.requestStream(req);
        // Clearing these makes each asset single-use; a later request needs fresh values.
        asset = null;
        assetType = null;
        // Cleared before posting, so at most one timeout is pending.
        handler.removeCallbacksAndMessages(null);
        // Give up and release everything if no answer arrives in time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayerLogger.warn("DaiAdvertisementManager", "WARNING!! no response received, releasing resources");
                onAdError(null);
            }
        }, 5000);
    }

    @Override
    public final void onAdError(AdErrorEvent adErrorEvent) {
        // Checked only when assertions are on; it expects the main thread, matching the handler.
        assert Thread.currentThread() == Looper.getMainLooper().getThread();
        handler.removeCallbacksAndMessages(null);
        // A null event marks the timeout case and logs an empty message.
        PlayerLogger.log("DaiAdvertisementManager", "onAdError: " + (adErrorEvent != null ? adErrorEvent.getError().getMessage() : ""));
        if (advertisementListener != null) {
            // The listener hears of the error before teardown starts.
            advertisementListener.onAdvertisementError();
        }
        releaseInternal();
    }

    @Override
    public final void onAdEvent(AdEvent adEvent) {
        assert Thread.currentThread() == Looper.getMainLooper().getThread();
        switch (adEvent.getType()) {
            case AD_PROGRESS:
                break;
            default:
                PlayerLogger.log("DaiAdvertisementManager", "onAdEvent: " + adEvent.getType());
        }
    }

    @Override
    public final void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        assert Thread.currentThread() == Looper.getMainLooper().getThread();
        PlayerLogger.log("DaiAdvertisementManager", "onAdsManagerLoaded");
        // Any answer, even one that leads to release, cancels the timeout.
        handler.removeCallbacksAndMessages(null);
        streamManager = adsManagerLoadedEvent.getStreamManager();
        // Checked after the manager is stored, so releaseInternal destroys it too.
        if (releaseRequested) {
            releaseInternal();
        } else {
            streamManager.addAdErrorListener(this);
            streamManager.addAdEventListener(this);
            streamManager.init();
        }
    }
}
