package tv.mirada.iris.uiframework

import android.app.Application
import tv.mirada.iris.android.SystemNotificationsBuilder
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsRepository

/**
 * Sets up push messaging at the application's start and gives the notifications service the data
 * source that pushed notifications come from. [builder] shows them as system notifications.
 */
interface PushNotificationsInitializer {
    fun initialize(application: Application, builder: SystemNotificationsBuilder): IrisNotificationsRepository.AsyncDataSource
}
