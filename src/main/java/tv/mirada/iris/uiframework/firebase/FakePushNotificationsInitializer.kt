/*
 * Provides a push-notification setup that does nothing. initialize hands back the object itself as
 * the notification data source, and every data source method is either an empty body or a constant
 * false.
 */
package tv.mirada.iris.uiframework.firebase

import android.app.Application
import tv.mirada.iris.android.SystemNotificationsBuilder
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsRepository
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsService
import tv.mirada.iris.uiframework.PushNotificationsInitializer

class FakePushNotificationsInitializer : PushNotificationsInitializer, IrisNotificationsRepository.AsyncDataSource {

    override fun onUserSessionRemoved() {}

    override fun registerReceiver(receiver: IrisNotificationsService) {
    }

    override fun unsubscribe(topic: String, callback: (Exception?) -> Unit) {}

    override fun enable(enabled: Boolean) {}

    override fun onUserChanged(user: User) {}

    override fun isBlocking(): Boolean = false

    override fun onProfileChanged(profile: Profile) {}

    override fun initialize(
        application: Application,
        builder: SystemNotificationsBuilder
    ): IrisNotificationsRepository.AsyncDataSource {
        // Returning this means one instance serves as both the initializer and the data source.
        return this
    }

    override fun isPersistent(): Boolean = false

    /**
     * The callback is never invoked, so a caller waiting on it gets no completion.
     */
    override fun subscribe(topic: String, callback: (Exception?) -> Unit) {}

    override fun unsubscribeAll(topics: MutableList<String>) {}
}
