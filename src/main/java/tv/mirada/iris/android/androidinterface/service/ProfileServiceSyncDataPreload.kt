/*
 * Forwards the preload to syncDataPreloadAsync from a suspending context.
 */
package tv.mirada.iris.android.androidinterface.service

internal suspend fun ProfileService.syncDataPreload() {
    syncDataPreloadAsync()
}
