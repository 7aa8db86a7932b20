package tv.mirada.iris.android.androidinterface.service

/**
 * Whether the app remembers the chosen profile instead of asking for one at each start.
 */
interface RememberProfileStorage {
    fun isRememberProfile(): Boolean

    fun clearRememberProfile()

    fun setRememberProfile(remember: Boolean)
}
