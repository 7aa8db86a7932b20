package tv.mirada.iris.assembler

import kotlinx.coroutines.CoroutineScope
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.presenters.EpgCacheService
import tv.mirada.iris.presenters.NodeListBuilder
import tv.mirada.iris.uiframework.utils.ChannelNodesPresenter
import tv.mirada.iris.uiframework.view.mappings.DefaultElementsDataModelMapper

/**
 * Builds the presenters and providers of the home page components
 * (Assemblers.elementsProviderFactory). The home screens add their members as they join the build.
 */
class ElementsProviderFactoryDefault {

    /**
     * The events airing now, shared by every component, so a grid fetched for one is there for
     * the others.
     */
    private val epgCache by lazy { EpgCacheService() }

    /**
     * What a component's cells need to show channels as their current event: the channel list of
     * the channel service, the events of the EPG (fetched in [scope], so they stop with the
     * component), and a node builder and mapper of their own.
     */
    fun createChannelNodesPresenter(scope: CoroutineScope): ChannelNodesPresenter {
        val channelService = AndroidIrisInterface.channelService!!
        val parentalControl = AndroidIrisInterface.parentalControl
        return ChannelNodesPresenter(
            { channelService.getCurrentChannelList() },
            ChannelNodesPresenter.EpgEventProvider(scope, epgCache, UseCaseAssembler.getEpgEventsUseCase()),
            ChannelNodesPresenter.Mapper(
                NodeListBuilder(
                    UseCaseAssembler.getSelectDeliveryToBeShownUseCase(),
                    UseCaseAssembler.getResolveCoverProductImageUseCase(),
                    parentalControl,
                    AndroidIrisInterface.irisPlatform?.connectionSettings
                ),
                DefaultElementsDataModelMapper(
                    parentalControl,
                    UseCaseAssembler.getGenreImageUseCase(),
                    UseCaseAssembler.getElementsRecordingIconUseCase(),
                    Assemblers.systemCurrentTime
                )
            )
        )
    }
}
