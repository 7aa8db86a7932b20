/*
 * Passes both DRM requests to an HttpMediaDrmCallback built at construction. The only thing it
 * adds is the licence headers, which it sets as key request properties.
 */
package tv.mirada.iris.android.player.exoplayer

import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.util.UUID

/**
 * Asks the licence server at [licenseUrl] for keys over [dataSourceFactory], sending the asset's
 * licence [headers] with each key request.
 */
class CustomHttpMediaDrmCallback(
    licenseUrl: String?,
    dataSourceFactory: HttpDataSource.Factory,
    headers: Map<String, String>
) : MediaDrmCallback {

    /**
     * Headers apply to key requests only. Provisioning requests go out without them.
     */
    private val callback = HttpMediaDrmCallback(licenseUrl, dataSourceFactory).apply {
        headers.forEach { (name, value) -> setKeyRequestProperty(name, value) }
    }

    /**
     * Provisioning goes through the wrapped callback unchanged.
     */
    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray =
        callback.executeProvisionRequest(uuid, request)

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray =
        callback.executeKeyRequest(uuid, request)
}
