package tv.mirada.iris.android.androidinterface.comms

/**
 * A platform reply as the services see it, after the API client has checked its status. The
 * replies that carry data extend it; on its own it stands for a reply with nothing but success.
 */
open class GenericResponse
