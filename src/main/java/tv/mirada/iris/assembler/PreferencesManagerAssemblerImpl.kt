package tv.mirada.iris.assembler

import tv.mirada.iris.android.utilities.MemoryCachedPreferencesManager

/**
 * Holds the app's one preferences manager. Assemblers.memoryCachedPreferencesManager creates it on
 * first use, under this object's lock.
 */
class PreferencesManagerAssemblerImpl {

    var memoryCachedPreferencesManager: MemoryCachedPreferencesManager? = null
}
