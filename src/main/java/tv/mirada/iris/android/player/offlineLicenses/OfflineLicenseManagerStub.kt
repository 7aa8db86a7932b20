package tv.mirada.iris.android.player.offlineLicenses

/**
 * Stand-in for the offline licence manager: no DRM licence server is reached here, so no licence
 * is ever kept on the device and every asset asks for its licence online.
 */
class OfflineLicenseManagerStub : OfflineLicenseInterface {

    override fun initialize(licenseId: String, licenseType: String?) {
    }

    override fun getKeySetId(assetId: String): ByteArray? = null

    override fun fetchLicense(assetId: String, keyId: String): ByteArray? = null

    override fun releaseLicense(keySetId: String) {
    }

    override fun removeLicense(assetId: String) {
    }

    override fun close() {
    }
}
