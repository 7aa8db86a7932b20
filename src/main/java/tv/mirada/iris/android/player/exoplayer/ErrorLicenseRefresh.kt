/*
 * Removes the cached offline license for an asset, holding licenseMutex so it cannot overlap
 * checkOfflineLicense.
 */
package tv.mirada.iris.android.player.exoplayer

import kotlinx.coroutines.sync.withLock
import tv.mirada.iris.android.player.model.StreamingPlayerAsset

internal suspend fun ExoPlayer.refreshLicense(asset: StreamingPlayerAsset) {
    licenseMutex.withLock {
        // Throws if the asset has no licenseId.
        offlineLicenseManager.initialize(asset.licenseId!!, asset.licenseType)

        offlineLicenseManager.use {
            it.removeLicense(asset.assetId)
        }
    }
}
