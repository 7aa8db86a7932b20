/*
 * Removes every stored license row through the DAO of the storage's database.
 */
package tv.mirada.iris.android.player.offlineLicenses.storage

internal class RemoveAllKeySetIdsLambda(private val storage: DatabaseLicenseStorage) {
    suspend operator fun invoke() {
        storage.suspendedDatabase.licenseDao().removeAllLicense()
    }
}
