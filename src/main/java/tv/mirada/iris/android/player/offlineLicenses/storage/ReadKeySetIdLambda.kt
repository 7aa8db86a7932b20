/*
 * Looks up the stored key set bytes for the given identifier, yielding null when the DAO finds
 * none.
 */
package tv.mirada.iris.android.player.offlineLicenses.storage

internal class ReadKeySetIdLambda(private val storage: DatabaseLicenseStorage, private val keySetId: String) {
    suspend operator fun invoke(): ByteArray? = storage.suspendedDatabase.licenseDao().getKeySetIdBytes(keySetId)
}
