package unnamed

import android.view.View

import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.live.LiveTVFragment
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.LiveTvAssembler
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.utils.setViewVisibility

/**
 * Work of a LiveTVFragment ([target]) on the main thread, chosen by [index]:
 * 0, the channel configuration changed: the list is read again and applied;
 * 1, the guide's channel list changed: the channel rows are redrawn;
 * 2, the channels could not be read: the "no channels" message is shown.
 */
class LiveTvUiRunnable(private val target: Any?, private val index: Int) : Runnable {

    override fun run() {
        val fragment = target as LiveTVFragment
        when (index) {
            0 -> {
                val presenter = LiveTvAssembler.createLiveTvPresenter(
                    Assemblers.useCaseAssembler,
                    CapabilityDecisions.getInstance().isChannelFilterEnabled()
                )
                fragment.applyChannelList(presenter.subscribedLiveChannelIds)
            }
            1 -> fragment.channelAdapter?.notifyDataSetChanged()
            2 -> fragment.view?.let {
                setViewVisibility(View.VISIBLE, it.findViewById(R.id.fragment_live_tv_phone_error_no_channels_container))
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
