/*
 * Stores a license stamped with the current time. When the identifier is new and the store holds
 * exactly 1000 rows, it first deletes the license the DAO reports as oldest, then inserts and
 * returns the DAO.
 */
package tv.mirada.iris.android.player.offlineLicenses.storage

internal class SaveKeySetIdLambda(
    private val storage: DatabaseLicenseStorage,
    private val keySetId: String,
    private val keySetBytes: ByteArray
) {
    suspend operator fun invoke(): LicenseDao {
        val dao = storage.suspendedDatabase.licenseDao()
        val license = License(keySetId, System.currentTimeMillis(), keySetBytes)
        if (!dao.isKeySetIdStored(keySetId)) {
            // Make room for the new entry once the store holds 1000 licenses
            if (dao.countLicenses() == 1000) {
                val oldest = dao.getOldestLicense()
                if (oldest != null) {
                    dao.deleteLicense(oldest)
                }
            }
        }
        dao.insertLicenses(license)
        return dao
    }
}
