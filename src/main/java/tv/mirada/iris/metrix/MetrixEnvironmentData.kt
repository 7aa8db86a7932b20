// Outside-service stand-in: the metrics stream is not served here, so its options name a local stream and carry no credentials.
package tv.mirada.iris.metrix

/**
 * The metrics client's options for [environment], for the development and the commercial stream.
 */
class MetrixEnvironmentData(private val environment: String) {

    fun developmentOptions(): MetrixOptions = MetrixOptions("$environment.developers", "app", "local", "", "")

    fun commercialOptions(): MetrixOptions = MetrixOptions(environment, "app", "local", "", "")
}
