package tv.mirada.iris.android.player.offlineLicenses.storage

import android.content.Context
import androidx.room.Room

/**
 * The device's store of offline licences: the License table of LicenseDatabase, in the database
 * file [DATABASE_NAME]. The database opens on first use; its queries must run off the main thread.
 */
internal class DatabaseLicenseStorage(context: Context) {

    private val appContext: Context = context.applicationContext

    val suspendedDatabase: LicenseDatabase by lazy {
        Room.databaseBuilder(appContext, LicenseDatabase::class.java, DATABASE_NAME).build()
    }

    companion object {
        const val DATABASE_NAME = "offline_licenses.db"
    }
}
