package tv.mirada.iris.assembler

import tv.mirada.iris.android.androidcomponents.live.LiveTVPresenter
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

/**
 * Builds the live TV screen's presenter on each call, from the services of the current start.
 */
object LiveTvAssembler {

    @JvmStatic
    fun createLiveTvPresenter(useCaseAssembler: UseCaseAssembler, channelFilterEnabled: Boolean): LiveTVPresenter =
        LiveTVPresenter(
            AndroidIrisInterface.channelService!!,
            UseCaseAssembler.getUserFeaturesUseCase(),
            channelFilterEnabled
        )
}
