/*
 * Declares the asset kinds an ad manager distinguishes and an error callback.
 */
package tv.mirada.iris.android.player.adverts;

public interface AdvertisementManager {
    enum AssetType {
        LIVE,
        VOD,
        OTHER
    }

    interface AdvertisementListener {
        void onAdvertisementError();
    }
}
