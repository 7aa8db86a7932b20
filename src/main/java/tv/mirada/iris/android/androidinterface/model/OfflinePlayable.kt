/*
 * Describes a downloadable playable, passing only the uri to Playable. Equality, hash and text
 * form cover download id, uri, quality, packaging and drm, and ignore any other Playable state.
 */
package tv.mirada.iris.android.androidinterface.model

/**
 * A playable that can be downloaded for offline playback.
 */
class OfflinePlayable(
    val downloadId: String,
    val uri: String,
    val quality: DownloadQuality,
    var packaging: Playable.Packaging,
    var drm: Playable.DRM) : Playable(uri, null, null) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is OfflinePlayable) return false

    if (downloadId != other.downloadId) return false
    if (uri != other.uri) return false
    if (quality != other.quality) return false
    if (packaging != other.packaging) return false
    if (drm != other.drm) return false

    return true
  }

  /**
   * packaging and drm are var, so changing either after the instance is stored in a hash set or
   * used as a map key changes its hash.
   */
  override fun hashCode(): Int {
    var result = downloadId.hashCode()
    result = 31 * result + uri.hashCode()
    result = 31 * result + quality.hashCode()
    result = 31 * result + packaging.hashCode()
    result = 31 * result + drm.hashCode()
    return result
  }

  override fun toString(): String = "OfflinePlayable(downloadId=$downloadId, uri=$uri, quality=$quality, packaging=$packaging, drm=$drm)"

}
