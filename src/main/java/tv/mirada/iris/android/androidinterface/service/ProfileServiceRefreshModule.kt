package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.Module

/**
 * Update module.
 *
 * Fetches the profile list and, on success, updates the module.
 */
internal suspend fun ProfileService.refreshModule(module: Module) {
    with(fetchProfileList()) {
        // A failed profile list fetch leaves the module untouched and is not reported to the
        // caller.
        if (isSuccess) dataSourceUpdater.updateModule(module.id, module)
    }
}
