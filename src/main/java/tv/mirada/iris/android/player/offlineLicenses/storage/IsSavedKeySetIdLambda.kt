/*
 * Asks the license DAO, through the storage's database, whether the given key set identifier is
 * stored.
 */
package tv.mirada.iris.android.player.offlineLicenses.storage

internal class IsSavedKeySetIdLambda(private val storage: DatabaseLicenseStorage, private val keySetId: String) {
    suspend operator fun invoke(): Boolean = storage.suspendedDatabase.licenseDao().isKeySetIdStored(keySetId)
}
