package tv.mirada.iris.screens.extendedinfo

import tv.mirada.iris.android.androidcomponents.utility.PlayerHelper
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.RecordingRepository
import tv.mirada.iris.android.shared.delivery.ProductDelivery
import tv.mirada.iris.android.televisa.popup.SubscriptionListDialog
import tv.mirada.iris.android.televisa.utility.PlayerHelperListenerImplementation
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.domain.PerformVodPurchaseUseCase
import tv.mirada.iris.uiframework.domain.InfoContent
import tv.mirada.iris.uiframework.domain.InfoEvent
import tv.mirada.iris.uiframework.domain.InfoVOD
import tv.mirada.iris.uiframework.presenter.ExtendedInfoContract

/**
 * Where the details screen ([fragment]) leads: other details screens through the navigation
 * manager, playback through the player helper's listener, and the screen's own dialogs for
 * purchases and downloads.
 */
class ExtendedInfoWireframe(private val fragment: ExtendedInfoFragment) {

    private val playerListener = PlayerHelperListenerImplementation()

    private fun play(delivery: ContentDelivery, recording: Recording?, bookmark: Bookmark?, playable: Playable?) =
        playerListener.onPlayDelivery(delivery, recording, bookmark, playable, fragment, fragment, null, true)

    fun showFullDescription(content: Content) = fragment.expandDescription()

    /** The trailer plays as a playable of the content's first delivery. */
    fun playTrailer(content: Content, trailer: Playable) {
        val delivery = content.deliveries?.firstOrNull() ?: return
        play(delivery, null, null, trailer)
    }

    fun showSeries(content: Content) {
        val seriesId = content.seriesId ?: return
        Assemblers.navigationManager.openExtendedInfo(
            ExtendedInfoContract.createBundle(seriesId, null, null, ExtendedInfoContract.Scope.VOD)
        )
    }

    fun navigateToContent(content: Content, delivery: ContentDelivery?, scope: ExtendedInfoContract.Scope?) =
        Assemblers.navigationManager.openExtendedInfo(
            ExtendedInfoContract.createBundle(content.id, delivery?.id, content.title, scope)
        )

    /**
     * [fromStart] ignores the bookmark; otherwise a bookmarked position is offered to resume from
     * (the player helper asks).
     */
    fun playVod(programme: VODProgramme, bookmark: Bookmark?, fromStart: Boolean) =
        PlayerHelper(fragment, playerListener, fragment)
            .playDelivery(programme, null, bookmark.takeUnless { fromStart }, !fromStart, null, true)

    fun playOnRemote(programme: VODProgramme, bookmark: Bookmark?, content: Content) =
        Assemblers.navigationManager.showRemoteControl(null, null, true)

    fun playOnRemote(episode: Content, bookmark: Bookmark?, content: Content) =
        Assemblers.navigationManager.showRemoteControl(null, null, true)

    fun playEventOnRemote(
        infoEvent: InfoEvent, content: Content, isScheduled: Boolean, upcoming: Boolean,
        linkedContentRecorded: Boolean, isCatchupAvailable: Boolean
    ) = Assemblers.navigationManager.showRemoteControl(null, infoEvent.channel?.id, true)

    /** The packages that give downloads, to subscribe one as an upgrade. */
    fun showSubscriptionPurchase(info: InfoContent) =
        SubscriptionListDialog.newInstance(SubscriptionType.DOWNLOAD_AND_PLAY_EVOD, null, null).show(fragment.childFragmentManager, null)

    fun showRentOptions(info: InfoContent, infoVod: InfoVOD, canPurchase: Boolean) {
        if (canPurchase) {
            fragment.showProductSelection(infoVod.vodProgramme, ArrayList(infoVod.vodProgramme.products), true)
        } else {
            fragment.showDisabledOptionError()
        }
    }

    fun showEventPurchase(infoEvent: InfoEvent) = fragment.showSubscribeOrRentDialog(infoEvent.event.content)

    /** The recordings of the content's series, under their linked recording parent. */
    fun showRecordings(content: Content) {
        val pvr = (AndroidIrisInterface.deviceRepository as DeviceRepository).getActivePvr()
        val parent = (AndroidIrisInterface.recordingService as RecordingRepository)
            .findLinkedRecordingParent(content.seriesId ?: content.id, pvr?.id) ?: return
        Assemblers.navigationManager.openLinkedRecordings(parent)
    }

    /** A live event opens live TV on its channel; an ended one plays as catch-up. */
    fun playEvent(infoEvent: InfoEvent, linkedContentRecorded: Boolean, isCatchupAvailable: Boolean) {
        val event = infoEvent.event
        if (event.isLive() || !isCatchupAvailable) {
            Assemblers.navigationManager.openLiveTv(event)
        } else {
            play(event, null, null, null)
        }
    }

    fun playRecording(infoEvent: InfoEvent) =
        play(infoEvent.event, infoEvent.recordingEntity as? Recording, null, null)

    fun startOver(infoEvent: InfoEvent) =
        PlayerHelper(fragment, playerListener, fragment).play(infoEvent.event, null, null, null, true, 0)

    /**
     * A title that is neither subscribed nor rented (the flags say that subscribing and renting are
     * still open) is downloaded only once one of them is done; otherwise its versions are offered.
     */
    fun showDownloadOptions(programmes: List<VODProgramme>, canSubscribe: Boolean, canRent: Boolean) {
        val info = fragment.extendedInfoPresenter?.lastLoadedInfo ?: return
        if (canSubscribe && canRent) return fragment.showSubscribeOrRentDialog(info.content)
        fragment.downloadDeliveries(programmes.flatMap { programme ->
            programme.products.map { ProductDelivery(it, programme) }
        }, info)
    }

    /** A bought product reloads the screen; a failure shows why. */
    fun showPurchaseResult(
        programme: VODProgramme, product: Product, isRent: Boolean,
        result: Result<PerformVodPurchaseUseCase.PurchaseError, Product>
    ) {
        val error = result.error
        if (error == null) {
            fragment.trackPurchase(programme, product)
            fragment.extendedInfoPresenter?.reload()
        } else {
            fragment.showPurchaseFailedDialog(programme, product, error)
        }
    }
}
