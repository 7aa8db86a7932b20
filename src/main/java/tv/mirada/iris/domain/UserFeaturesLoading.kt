package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

/**
 * Loads the user's features again: the user service refreshes the user (its features among its
 * data) from the platform, in the background. The use case reads them from the user each time.
 */
fun UserFeaturesUseCase.loadFeatures() {
    val service = userService
    AndroidIrisInterface.backgroundTasksService?.execute(Runnable { service.refreshUser() })
}
