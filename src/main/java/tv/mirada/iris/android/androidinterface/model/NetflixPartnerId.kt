/*
 * The constructor takes two strings but stores neither as a property.
 */
package tv.mirada.iris.android.androidinterface.model

class NetflixPartnerId(model: String, partnerId: String)
