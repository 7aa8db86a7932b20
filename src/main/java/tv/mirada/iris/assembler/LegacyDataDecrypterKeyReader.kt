/*
 * Looks up a key in the default preferences context of Assemblers' memory cached preferences
 * manager, passing null as the fallback.
 */
package tv.mirada.iris.assembler

internal object LegacyDataDecrypterKeyReader : (String) -> Any? {
    override fun invoke(key: String): Any? {
        return Assemblers.memoryCachedPreferencesManager.get(
            "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT",
            key,
            null
        )
    }
}
