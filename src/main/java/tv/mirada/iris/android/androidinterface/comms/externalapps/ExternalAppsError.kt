package tv.mirada.iris.android.androidinterface.comms.externalapps

/**
 * Why the external apps ratings are missing: the fetch failed, or the fetched list could not be
 * saved.
 */
enum class ExternalAppsError {
    GENERIC_ERROR,
    CACHE_ERROR
}
