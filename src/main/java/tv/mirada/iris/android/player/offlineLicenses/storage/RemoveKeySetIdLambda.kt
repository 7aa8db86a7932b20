/*
 * Deletes the license stored under the given identifier when the lookup finds one, and does
 * nothing otherwise. Either way it returns the DAO so the caller can chain further calls.
 */
package tv.mirada.iris.android.player.offlineLicenses.storage

internal class RemoveKeySetIdLambda(private val storage: DatabaseLicenseStorage, private val keySetId: String) {
    suspend operator fun invoke(): LicenseDao {
        val dao = storage.suspendedDatabase.licenseDao()
        val license = dao.getLicense(keySetId)
        if (license != null) {
            dao.deleteLicense(license)
        }
        return dao
    }
}
