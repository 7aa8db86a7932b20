package tv.mirada.iris.android.androidinterface.service

/**
 * Runs the cleanup once the session has been removed.
 */
internal suspend fun ProfileService.onSessionRemoved() {
    // All cleanup on removal is delegated to clearSession; nothing else runs here.
    clearSession()
}
