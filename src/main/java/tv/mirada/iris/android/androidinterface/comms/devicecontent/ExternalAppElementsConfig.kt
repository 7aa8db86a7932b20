package tv.mirada.iris.android.androidinterface.comms.devicecontent

/**
 * How many nodes of one external app's continue-watching and watch-list strips are enriched.
 */
data class ExternalAppElementsConfig(
    val maxNodesToEnrichForContinueWatching: Int,
    val maxNodesToEnrichForWatchList: Int
)
