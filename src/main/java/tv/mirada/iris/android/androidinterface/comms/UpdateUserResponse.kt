package tv.mirada.iris.android.androidinterface.comms

import java.util.Date

/**
 * The reply to a change of the user's settings: when the user was last modified.
 */
class UpdateUserResponse : GenericResponse() {

    @JvmField
    var lastModified: Date? = null
}
