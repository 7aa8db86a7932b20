/*
 * Value type holding a search phrase, filters and an optional device id.
 */
package tv.mirada.iris.android.androidinterface.model

data class PowerSearchQuery(
    val phrase: String,
    val broadcastType: String,
    val bouquetIds: String,
    val deviceId: String?
) {

    /**
     * Quotes every field except the nullable deviceId.
     */
    override fun toString(): String =
        "PowerSearchQuery(phrase='$phrase', broadcastType='$broadcastType', bouquetIds='$bouquetIds', deviceId=$deviceId)"
}
