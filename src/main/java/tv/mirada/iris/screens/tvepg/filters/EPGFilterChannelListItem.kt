package tv.mirada.iris.screens.tvepg.filters

import tv.mirada.iris.android.androidinterface.model.ChannelList

/**
 * An option of the guide's channel list selector: the name shown and the list it selects.
 */
class EPGFilterChannelListItem(val name: String?, val channelList: ChannelList) {

    override fun toString(): String = name ?: ""

    override fun equals(other: Any?): Boolean =
        other is EPGFilterChannelListItem && other.channelList.id == channelList.id

    override fun hashCode(): Int = channelList.id?.hashCode() ?: 0
}
