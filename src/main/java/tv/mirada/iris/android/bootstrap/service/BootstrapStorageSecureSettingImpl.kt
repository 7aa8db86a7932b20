/*
 * Persists bootstrap data in Android's Settings.Secure under a single key and reads it back; a
 * read that fails in any way clears the stored entry and returns null.
 */
package tv.mirada.iris.android.bootstrap.service

import android.app.Application
import android.content.Context
import android.provider.Settings

import com.google.gson.Gson

import tv.mirada.iris.android.bootstrap.comms.bootstrap.BootstrapDataBuilder
import tv.mirada.iris.android.bootstrap.model.BootstrapData

class BootstrapStorageSecureSettingImpl(context: Application) : BootstrapStorage {

    companion object {
        private const val BOOTSTRAP_KEY = "bootstrap_data"
    }

    private val context: Context = context

    /**
     * Only valid data is written, as its JSON, which get() rebuilds through
     * BootstrapDataBuilder.
     */
    override fun save(bootstrapData: BootstrapData) {
        if (bootstrapData.isComplete()) {
            Settings.Secure.putString(
                context.contentResolver,
                BOOTSTRAP_KEY,
                Gson().toJson(bootstrapData)
            )
        }
    }

    override fun get(): BootstrapData? {
        var bootstrap: BootstrapData? = null
        try {
            // getString returns null when the key is absent, and assigning that to a non-null
            // String throws, so a missing entry takes the catch path, calls remove and returns
            // null, as a builder exception does.
            val bootstrapJson: String =
                Settings.Secure.getString(context.contentResolver, BOOTSTRAP_KEY)
            bootstrap = BootstrapDataBuilder.build(bootstrapJson, null, null, null)
        } catch (exception: Exception) {
            remove()
        }
        return bootstrap
    }

    override fun remove() {
        // Stores null under the key, after which get() finds no string and returns null.
        Settings.Secure.putString(context.contentResolver, BOOTSTRAP_KEY, null)
    }
}
