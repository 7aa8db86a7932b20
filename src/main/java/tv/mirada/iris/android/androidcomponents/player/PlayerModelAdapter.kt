/*
 * Converts the interface-side playable model into the player's asset model. The two enum mappers
 * translate DRM and packaging values, and toStreamingPlayerAsset uses both to build a
 * StreamingPlayerAsset. It then copies optional license data and advertisement fields onto that
 * asset.
 */
package tv.mirada.iris.android.androidcomponents.player

import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable
import tv.mirada.iris.android.player.model.PlayerAsset
import tv.mirada.iris.android.player.model.StreamingPlayerAsset

object PlayerModelAdapter {

    @JvmStatic
    fun toPlayerDrm(drm: Playable.DRM): PlayerAsset.DRM =
            when (drm) {
                Playable.DRM.NONE -> PlayerAsset.DRM.NONE
                Playable.DRM.CLEAR -> PlayerAsset.DRM.CLEAR
                Playable.DRM.PR -> PlayerAsset.DRM.PR
                Playable.DRM.WV -> PlayerAsset.DRM.WV
                Playable.DRM.AES -> PlayerAsset.DRM.AES
                Playable.DRM.VCAS -> PlayerAsset.DRM.VCAS
            }

    @JvmStatic
    fun toPlayerPackaging(packaging: Playable.Packaging): PlayerAsset.Packaging =
            when (packaging) {
                Playable.Packaging.NONE -> PlayerAsset.Packaging.NONE
                Playable.Packaging.DASH -> PlayerAsset.Packaging.DASH
                Playable.Packaging.HLS -> PlayerAsset.Packaging.HLS
                Playable.Packaging.SS -> PlayerAsset.Packaging.SS
                Playable.Packaging.RTSP -> PlayerAsset.Packaging.RTSP
                Playable.Packaging.ASSET -> PlayerAsset.Packaging.ASSET
            }

    @JvmStatic
    fun toStreamingPlayerAsset(playable: StreamingPlayable?): StreamingPlayerAsset? {
        if (playable != null) {
            val asset = StreamingPlayerAsset(playable.id, playable.url, playable.title,
                    toPlayerPackaging(playable.packaging),
                    toPlayerDrm(playable.drm))

            // With no drmInfo, licenseUrl and licenseHeaders keep whatever the
            // StreamingPlayerAsset constructor gave them.
            playable.drmInfo?.apply {
                asset.licenseUrl = this.licenseUrl
                // Only entries with non-null values are copied, and they overwrite any existing
                // key in licenseHeaders.
                this.headers?.keys?.forEach {
                    val requestPropety = playable.drmInfo.headers[it]
                    if (requestPropety != null) {
                        asset.licenseHeaders[it] = requestPropety
                    }
                }
            }

            // The three advertisement fields are copied as a group, and only when
            // advertisementInfo is non-null.
            playable.advertisementInfo?.apply {
                asset.assetKey = this.assetKey
                asset.apiKey = this.apiKey
                asset.ppid = this.ppid
            }

            // Always false here: assets built by this method are never marked as using an offline
            // license.
            asset.usesOfflineLicense = false

            return asset
        } else {
            return null
        }
    }
}
