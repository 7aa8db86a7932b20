package tv.mirada.iris.android.player.offlineLicenses

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import tv.mirada.iris.android.player.PlayerLogger
import tv.mirada.iris.android.player.offlineLicenses.storage.DatabaseLicenseStorage
import tv.mirada.iris.android.player.offlineLicenses.storage.ReadKeySetIdLambda
import tv.mirada.iris.android.player.offlineLicenses.storage.RemoveKeySetIdLambda

/**
 * The offline licence manager. Licences are kept on the device in the licence store
 * (DatabaseLicenseStorage), one key set id per asset id, put there when a download stores its
 * licence. A licence that was removed (released, or removed after a licence error) is gone: the
 * asset's licence counts as expired. No DRM licence server is reached here (a stand-in), so a new
 * licence is never fetched and such an asset asks for its licence online.
 */
class OfflineLicenseManagerStub(context: Context) : OfflineLicenseInterface {

    private val storage = DatabaseLicenseStorage(context)

    override fun initialize(licenseId: String, licenseType: String?) {
        PlayerLogger.log(TAG, "licence $licenseId ($licenseType)")
    }

    /** The store's database answers off the main thread only. */
    private fun <T> onStore(work: suspend () -> T): T = runBlocking(Dispatchers.IO) { work() }

    override fun getKeySetId(assetId: String): ByteArray? = onStore { ReadKeySetIdLambda(storage, assetId)() }

    override fun fetchLicense(assetId: String, keyId: String): ByteArray? {
        PlayerLogger.warning(TAG, "No licence server: no new licence for $assetId")
        return null
    }

    override fun releaseLicense(keySetId: String) {
        onStore { RemoveKeySetIdLambda(storage, keySetId)() }
    }

    override fun removeLicense(assetId: String) {
        onStore { RemoveKeySetIdLambda(storage, assetId)() }
    }

    override fun close() {
    }

    private companion object {
        const val TAG = "OfflineLicenseManager"
    }
}
