package tv.mirada.iris.android.androidinterface.service

/**
 * The region of the signed-in user, which the channel line-up is fetched for; null or empty when
 * no user is signed in.
 */
interface RegionProvider {
    fun getRegion(): String?
}
