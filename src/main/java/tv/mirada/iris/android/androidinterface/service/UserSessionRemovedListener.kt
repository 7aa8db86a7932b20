/*
 * Declares a single callback, onUserSessionRemoved, with no arguments and no result.
 */
package tv.mirada.iris.android.androidinterface.service

interface UserSessionRemovedListener {
  fun onUserSessionRemoved()
}
