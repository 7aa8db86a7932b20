/*
 * Presents a strip for other apps on top of SimpleStripPresenter, overriding its start, release
 * and service-notification handling.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.presenters.model.StripModel

class OtherAppsStripPresenter protected constructor(): SimpleStripPresenter<SimpleStripContract.View>() {
    override fun start(model: StripModel) {
        throw NullPointerException()
    }

    override fun release() {
        throw NullPointerException()
    }

    /**
     * The base presenter handles every notification first; only the elements notification type
     * gets extra handling here.
     */
    override fun onServiceNotification(serviceName: String, type: String) {
        super.onServiceNotification(serviceName, type)
        if(type == NotificationTypes.Elements.elements) {
            // the model is never set on this presenter
            throw UninitializedPropertyAccessException("lateinit property model has not been initialized")
        }
    }

}
