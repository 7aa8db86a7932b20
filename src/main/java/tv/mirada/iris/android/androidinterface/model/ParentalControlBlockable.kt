/*
 * Contract of nullable title, sort order, deep link and blocked flag.
 */
package tv.mirada.iris.android.androidinterface.model

interface ParentalControlBlockable {
    val title: String?
    val sortOrder: Int?
    val deepLinkData: DeepLinkData?
    val isBlocked: Boolean?
}
