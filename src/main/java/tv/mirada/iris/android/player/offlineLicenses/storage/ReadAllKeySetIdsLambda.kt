/*
 * Returns the key set bytes of every stored license through the DAO.
 */
package tv.mirada.iris.android.player.offlineLicenses.storage

internal class ReadAllKeySetIdsLambda(private val storage: DatabaseLicenseStorage) {
    suspend operator fun invoke(): List<ByteArray> = storage.suspendedDatabase.licenseDao().getAllKeySetIds()
}
