/*
 * Obtains a keySetId for a streaming asset from the offline license cache, fetching a new license
 * when none is cached. The work holds licenseMutex, so it runs one at a time with refreshLicense.
 * When the keySetId has been stored on the asset, onAssetReady is called, but only if the caller's
 * scope is still active.
 */
package tv.mirada.iris.android.player.exoplayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock
import tv.mirada.iris.android.player.PlayerLogger
import tv.mirada.iris.android.player.model.StreamingPlayerAsset

internal suspend fun ExoPlayer.checkOfflineLicense(
    scope: CoroutineScope,
    asset: StreamingPlayerAsset
) {
    PlayerLogger.log("ExoPlayer", "offline license coroutine launched")

    licenseMutex.withLock {
        PlayerLogger.log("ExoPlayer", "init licenseManager")

        offlineLicenseManager.initialize(asset.licenseId!!, asset.licenseType)

        // use closes the manager once the block ends, even if it throws.
        val keySetId = offlineLicenseManager.use {
            it.getKeySetId(asset.assetId)
                ?: run {
                    PlayerLogger.log("ExoPlayer", "Cannot retrieve the keySetId from cache or expired")
                    val expiredLicense: String? = null
                    if (expiredLicense != null) {
                        it.releaseLicense(expiredLicense)
                    }
                    PlayerLogger.log("ExoPlayer", "Fetching a new license")
                    it.fetchLicense(asset.assetId, asset.assetId)
                }
        }

        asset.keySetId = keySetId

        // A cancelled scope still keeps the keySetId but skips onAssetReady.
        if (scope.isActive) {
            onAssetReady()
        }
    }
}
