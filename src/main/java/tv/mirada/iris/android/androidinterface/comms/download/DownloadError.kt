package tv.mirada.iris.android.androidinterface.comms.download

/**
 * Why a download operation failed: a remote or unknown failure, no user logged in, or the local
 * download list could not be saved, updated or found.
 */
enum class DownloadError {
    GENERIC_ERROR,
    USER_NOT_LOGGEDIN,
    ERROR_SAVING_CACHE,
    ERROR_DELETING_CACHE,
    ERROR_NOT_FOUND_CACHE
}
