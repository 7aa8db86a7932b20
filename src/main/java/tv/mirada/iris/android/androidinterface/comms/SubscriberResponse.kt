package tv.mirada.iris.android.androidinterface.comms

import tv.mirada.iris.android.androidinterface.model.Subscriber

/**
 * The subscriber account, as fetched for the logged-in user.
 */
class SubscriberResponse : GenericResponse() {

    @JvmField
    var subscriber: Subscriber? = null
}
