package tv.mirada.iris.assembler

import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import tv.mirada.iris.android.androidcomponents.utility.LaunchContentHelper
import tv.mirada.iris.android.androidcomponents.utility.SelectActionWireframe
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.RecordingRepository
import tv.mirada.iris.domain.DeliveryExpiredUseCase
import tv.mirada.iris.domain.GetChannelsUseCase
import tv.mirada.iris.domain.GetDeepLinkUseCase
import tv.mirada.iris.domain.GetElementsSectionUseCase
import tv.mirada.iris.domain.GetFullContentUseCase
import tv.mirada.iris.domain.GetRecordingsByIdUseCase
import tv.mirada.iris.domain.IsLiveChannelUseCase
import tv.mirada.iris.domain.NodeExpiredUseCase
import tv.mirada.iris.presenters.AdsContract
import tv.mirada.iris.presenters.AdsPresenter
import tv.mirada.iris.presenters.ComponentListener
import tv.mirada.iris.presenters.ElementsRefreshSchedulerImpl
import tv.mirada.iris.presenters.NodeListBuilder
import tv.mirada.iris.presenters.LaunchContentContract
import tv.mirada.iris.presenters.LaunchContentPresenter
import tv.mirada.iris.presenters.NetflixContract
import tv.mirada.iris.presenters.NetflixPresenter
import tv.mirada.iris.presenters.SelectActionContract
import tv.mirada.iris.presenters.SelectActionPresenter
import tv.mirada.iris.screens.elements.NetflixWireframe
import tv.mirada.iris.screens.elements.ads.AdsWireframe

/**
 * Builds the presenters and helpers that the home page's component views share.
 */
class ElementsAssemblerImpl {

    /**
     * What runs when a node of a component is selected: playback, details, pages and deep links
     * through the select-action and launch-content wireframes, after the parental and expiry
     * checks. A view that also shows the partner app's rows gets a Netflix presenter for its
     * launches. [fragmentReference] is the fragment showing the component; the wireframes
     * navigate through the application's navigation manager and don't need it. Partner apps
     * open through [launchContentWireframe], the select-action wireframe unless given.
     */
    @Suppress("UNUSED_PARAMETER")
    fun createSelectActionPresenter(
        view: SelectActionContract.View,
        fragmentReference: WeakReference<Fragment>?,
        launchContentView: LaunchContentHelper.View,
        launchContentWireframe: LaunchContentContract.Wireframe? = null
    ): SelectActionPresenter {
        val wireframe = SelectActionWireframe()
        val parentalControl = AndroidIrisInterface.parentalControl
        val selectDeliveryToBeShownUseCase = UseCaseAssembler.getSelectDeliveryToBeShownUseCase()
        return SelectActionPresenter(
            view,
            wireframe,
            Assemblers.miradaExecutor,
            parentalControl,
            NodeExpiredUseCase(),
            GetFullContentUseCase(AndroidIrisInterface.contentService, AndroidIrisInterface.userService),
            selectDeliveryToBeShownUseCase,
            GetRecordingsByIdUseCase(AndroidIrisInterface.recordingService as RecordingRepository),
            IsLiveChannelUseCase(GetChannelsUseCase(AndroidIrisInterface.channelService!!)),
            GetElementsSectionUseCase(UseCaseAssembler.getElementsMenuUseCase()),
            LaunchContentPresenter(
                launchContentView,
                launchContentWireframe ?: wireframe,
                AndroidIrisInterface.backgroundTasksService!!,
                GetDeepLinkUseCase(),
                selectDeliveryToBeShownUseCase,
                parentalControl,
                DeliveryExpiredUseCase()
            ),
            UseCaseAssembler.getExcludeBookmarkUseCase(),
            (view as? NetflixContract.View)?.let { createNetflixPresenter(it, NetflixWireframe()) }
        )
    }

    /**
     * The presenter of an ads banner component: it loads the banners under the component's link
     * (refreshed in [scope]); a tapped banner's select action runs as a node's does, its partner
     * apps opening through the ads' wireframe.
     */
    fun <V> createAdsPresenter(
        view: V,
        launchContentView: LaunchContentHelper.View,
        componentListener: ComponentListener?,
        fragmentReference: WeakReference<Fragment>?,
        scope: CoroutineScope
    ): AdsContract.Presenter where V : AdsContract.View, V : SelectActionContract.View = AdsPresenter(
        view,
        componentListener,
        AndroidIrisInterface.backgroundTasksService!!,
        UseCaseAssembler.getElementsComponentUseCase(),
        NodeListBuilder(
            UseCaseAssembler.getSelectDeliveryToBeShownUseCase(),
            UseCaseAssembler.getResolveCoverProductImageUseCase(),
            AndroidIrisInterface.parentalControl,
            AndroidIrisInterface.irisPlatform!!.connectionSettings
        ),
        createRefreshScheduler(scope),
        fragmentReference?.get()?.isResumed == true,
        createSelectActionPresenter(view, fragmentReference, launchContentView, AdsWireframe())
    )

    companion object {

        /**
         * Refreshes run in [scope], so they stop with the component.
         */
        @JvmStatic
        fun createRefreshScheduler(scope: CoroutineScope): ElementsRefreshSchedulerImpl =
            ElementsRefreshSchedulerImpl(scope)

        /**
         * The ids that a component's presenter has marked (the components whose select action
         * ran, for example); safe to fill from the background threads.
         */
        @JvmStatic
        fun createCollection(): MutableSet<String> = ConcurrentHashMap.newKeySet()

        @JvmStatic
        fun createNetflixPresenter(
            view: NetflixContract.View,
            wireframe: NetflixContract.Wireframe
        ): NetflixContract.Presenter = NetflixPresenter(view, wireframe)
    }
}
