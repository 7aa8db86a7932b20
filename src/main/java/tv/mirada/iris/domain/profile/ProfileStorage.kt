package tv.mirada.iris.domain.profile

/**
 * Channel choices kept on the device per context (a null or empty context is the default one):
 * the default channel and the list of last channels.
 */
interface ProfileStorage {

    fun getDefaultChannel(context: String?): String?

    fun setDefaultChannel(context: String?, channelId: String)

    fun removeDefaultChannel(context: String?)

    fun getLastChannels(context: String?): List<String>

    fun setLastChannels(context: String?, channelsId: List<String>)
}
