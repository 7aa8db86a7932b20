package tv.mirada.iris.android.player.offlineLicenses

import java.io.Closeable

/**
 * Keeps DRM licences on the device for offline use. It is initialized for one licence before each
 * use and closed afterwards.
 */
interface OfflineLicenseInterface : Closeable {

    fun initialize(licenseId: String, licenseType: String?)

    /**
     * The stored key set id of the asset, or null when none is stored or it has expired.
     */
    fun getKeySetId(assetId: String): ByteArray?

    /**
     * Fetches a new licence for the asset and stores it, returning its key set id.
     */
    fun fetchLicense(assetId: String, keyId: String): ByteArray?

    fun releaseLicense(keySetId: String)

    fun removeLicense(assetId: String)
}
