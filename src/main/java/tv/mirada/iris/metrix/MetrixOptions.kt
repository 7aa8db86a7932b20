package tv.mirada.iris.metrix

/**
 * Where the metrics client sends its events: the stream, the app's name in it, the region and the
 * stream's credentials.
 */
data class MetrixOptions(
    val streamName: String,
    val appName: String,
    val region: String,
    val accessKey: String,
    val secretKey: String
)
