/*
 * Drives an extended-info screen for one content item. load stores the request and calls runAsync,
 * whose task fetches the content and builds an InfoContent in buildContentInfo and whose callback
 * renders it in onContentLoaded. onContentLoaded then hands off to seriesLoaded, vodLoaded or
 * eventLoaded. The view is held weakly, so every view call is skipped once the view is gone.
 * Service notifications and profile changes reload the same request, and download callbacks
 * refresh the download buttons. eventLoaded re-renders itself on a 30-second main-looper timer,
 * and the isStarted flag set by load gates every load path.
 */
package tv.mirada.iris.uiframework.presenter

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleCoroutineScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams
import tv.mirada.iris.android.androidinterface.model.DownloadInfo
import tv.mirada.iris.android.androidinterface.model.DownloadManagerInterface
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Genre
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.model.NPVR
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.SeasonContent
import tv.mirada.iris.android.androidinterface.model.SeriesBookmark
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.BookmarkRepository
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.PersonalRecommendationRepository
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.android.androidinterface.service.RecordingRepository
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification
import tv.mirada.iris.domain.DeliveryAvailableForOTTUseCase
import tv.mirada.iris.domain.GetContentAffinityUseCase
import tv.mirada.iris.domain.GetContentRecordingEventsUseCase
import tv.mirada.iris.domain.GetFullContentUseCase
import tv.mirada.iris.domain.GetRecordingBookmarkUseCase
import tv.mirada.iris.domain.GetSeriesBookmarkUseCase
import tv.mirada.iris.domain.GetSeriesEpisodesUseCase
import tv.mirada.iris.domain.GetSeriesInfoUseCase
import tv.mirada.iris.domain.GetVODBookmarkUseCase
import tv.mirada.iris.domain.IsLiveChannelUseCase
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.PerformVodPurchaseUseCase
import tv.mirada.iris.domain.PersonalRatingUseCase
import tv.mirada.iris.domain.RemoteControlUseCase
import tv.mirada.iris.domain.SelectDeliveryToBeShownUseCase
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.UserFeaturesUseCase
import tv.mirada.iris.domain.VouchersUseCase
import tv.mirada.iris.domain.network.NetworkMonitor
import tv.mirada.iris.domain.parental.BlockingStatus
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.domain.playable.GetMoreSuitablePlayableUseCase
import tv.mirada.iris.domain.playable.GetMoreSuitablePlayableUseCaseImpl
import tv.mirada.iris.domain.profile.ActiveProfileUseCase
import tv.mirada.iris.domain.recording.RecordingExpiredUseCase
import tv.mirada.iris.domain.wishlist.AddToWishlistUseCase
import tv.mirada.iris.domain.wishlist.HasWishlistActionPendingUseCase
import tv.mirada.iris.domain.wishlist.IsInWishlistUseCase
import tv.mirada.iris.domain.wishlist.RemoveFromWishlistUseCase
import tv.mirada.iris.presenters.network.ConnectivityAwarePresenter
import tv.mirada.iris.presenters.parental.SeriesEpisodeParentalControlOverride
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoWireframe
import tv.mirada.iris.uiframework.ExtendedInfoConfigUseCase
import tv.mirada.iris.uiframework.GetEventUseCase
import tv.mirada.iris.uiframework.GetVODSUseCase
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.domain.InfoContent
import tv.mirada.iris.uiframework.domain.InfoEvent
import tv.mirada.iris.uiframework.domain.InfoProduct
import tv.mirada.iris.uiframework.domain.InfoSubscription
import tv.mirada.iris.uiframework.domain.InfoVOD
import tv.mirada.iris.uiframework.domain.Subscriptions
import tv.mirada.iris.uiframework.domain.VODS
import tv.mirada.iris.uiframework.utils.CoreDeliveryModule
import tv.mirada.iris.uiframework.utils.isStb

/**
 * Acts as the screen's presenter and listens to platform services, service notifications and the
 * download manager. Coroutines started with launch run in the given LifecycleCoroutineScope, so
 * they end with that lifecycle. recordingOnly hides the more-like-this row, the switch to the VOD
 * version and the catch-up shortcut. The two listener registrations are used separately: the
 * primary one is registered for wishlist content, and the secondary one is part of the group
 * dropped and re-added on every load.
 */
class ExtendedInfoPresenter(
    view: ExtendedInfoContract.View,
    coroutineScope: LifecycleCoroutineScope,
    wireframe: ExtendedInfoWireframe,
    private val executor: MiradaExecutor,
    private val fullContentUseCase: GetFullContentUseCase,
    private val eventUseCase: GetEventUseCase,
    private val contentRecordingEventsUseCase: GetContentRecordingEventsUseCase,
    private val vodsUseCase: GetVODSUseCase,
    private val vodBookmarkUseCase: GetVODBookmarkUseCase,
    private val recordingBookmarkUseCase: GetRecordingBookmarkUseCase,
    private val seriesBookmarkUseCase: GetSeriesBookmarkUseCase,
    private val seriesInfoUseCase: GetSeriesInfoUseCase,
    private val seriesEpisodesUseCase: GetSeriesEpisodesUseCase,
    private val performVodPurchaseUseCase: PerformVodPurchaseUseCase,
    private val userFeaturesUseCase: UserFeaturesUseCase,
    private val remoteControlUseCase: RemoteControlUseCase,
    private val selectDeliveryUseCase: SelectDeliveryToBeShownUseCase,
    private val deliveryAvailableUseCase: DeliveryAvailableForOTTUseCase,
    suitablePlayableUseCase: GetMoreSuitablePlayableUseCaseImpl,
    recordingHelper: RecordingHelperPresenter?,
    private val vouchersUseCase: VouchersUseCase,
    private val downloadManager: DownloadManagerInterface,
    private val parentalControl: ParentalControl,
    private val activeProfileUseCase: ActiveProfileUseCase,
    private val isInWishlistUseCase: IsInWishlistUseCase,
    private val addToWishlistUseCase: AddToWishlistUseCase,
    private val removeFromWishlistUseCase: RemoveFromWishlistUseCase,
    private val hasWishlistActionPendingUseCase: HasWishlistActionPendingUseCase,
    private val primaryListenerRegistration: SingleServiceListenerRegistrationUseCase,
    private val secondaryListenerRegistration: SingleServiceListenerRegistrationUseCase,
    private val recordingOnly: Boolean,
    private val recordingExpiredUseCase: RecordingExpiredUseCase,
    private val configUseCase: ExtendedInfoConfigUseCase?,
    private val isLiveChannelUseCase: IsLiveChannelUseCase,
    private val networkMonitor: NetworkMonitor,
    private val contentAffinityUseCase: GetContentAffinityUseCase,
    private val personalRatingUseCase: PersonalRatingUseCase,
) : ExtendedInfoContract.Presenter, ServiceListener, ServiceNotificationListener, DownloadManagerInterface.Listener,
        CoroutineScope by coroutineScope {

    // Every navigation a button triggers goes through the wireframe.
    private val wireframe = wireframe

    // Held through its interface type. Only getPlayable is used, to pick the trailer from the
    // content's trailers.
    private val suitablePlayableUseCase: GetMoreSuitablePlayableUseCase = suitablePlayableUseCase

    // May be null. Every record, cancel, resume and delete action is then a no-op, and canRecord
    // and canDeleteSeries compare as not true, so the buttons gated on them stay hidden.
    private val recordingHelper = recordingHelper

    // Public. load adds it to its own network monitor as a listener on every call.
    val connectivityAwarePresenter = ConnectivityAwarePresenter(view, networkMonitor)

    // Weak, so a service or handler callback that keeps the presenter alive does not also keep the
    // screen. runAsync passes "view is not null" to the executor as its check.
    private val viewRef = WeakReference(view)
    private val view: ExtendedInfoContract.View? get() = viewRef.get()

    // Main-looper handler used only for the periodic event refresh. load and onContentLoaded clear
    // it, so a refresh from an earlier load does not outlive a new one.
    val handler = Handler(Looper.getMainLooper())

    // Written only by load. Reads go through reload, notification reloads, the download listeners
    // and the wishlist calls.
    private var contentId: String? = null

    private var deliveryId: String? = null

    // The scope as requested, possibly null. The scope actually shown is InfoContent.scope, which
    // buildContentInfo infers when this one is null. Some checks in seriesLoaded and eventLoaded
    // read this field rather than the inferred scope.
    private var scope: ExtendedInfoContract.Scope? = null

    // Set by eventLoaded from the rendered event and read by its expiry check.
    private var currentEvent: Event? = null

    private var currentContent: Content? = null

    // Written only by vodLoaded. Series and event loads leave it unchanged, so the download
    // actions keep using the last VOD shown.
    private lateinit var lastInfoContent: InfoContent

    // The VOD info the last load showed, or null before one has loaded.
    val lastLoadedInfo: InfoContent? get() = if (::lastInfoContent.isInitialized) lastInfoContent else null

    // Starts as the injected control. buildContentInfo replaces it on each load with a
    // series-episode override built for the loaded content, and the episode PIN checks read it.
    private var activeParentalControl: ParentalControl = parentalControl
    var isStarted = false

    companion object {
        /**
         * Uses the delivery types when they are present and non-empty; otherwise a non-empty
         * content rating counts as VOD. For example, types [EVENT] gives false, and null types
         * with a rating gives true.
         */
        private fun hasVodDelivery(content: Content): Boolean {
            return content.deliveryTypes?.takeUnless {
                it.isEmpty()
            }?.contains(Content.DeliveryType.VOD) ?: !content.contentRating.isNullOrEmpty()
        }
    }

    // Gates playback of a series episode. ADULT_DISABLED closes the whole screen instead of
    // playing, a PIN requirement defers onAllowed to the popup, and any other status calls
    // onAllowed at once. It reads activeParentalControl, so the override for the loaded series
    // applies.
    private fun checkParentalVodEpisode(programme: VODProgramme, onAllowed: (VODProgramme) -> Unit) {
        val blockingStatus = activeParentalControl.getBlockingStatus(programme)

        if (blockingStatus === BlockingStatus.ADULT_DISABLED) {
            view?.finishScreen()
        } else if (blockingStatus.requiresPin) {
            // The PIN popup calls back only once a valid PIN is entered.
            view?.showParentalPopup {
                onAllowed(programme)
            }
        } else {
            onAllowed(programme)
        }
    }

    // Fetches the full content without a delivery id, then builds its InfoContent. A missing
    // content or a stopped presenter gives a Result with a null value, which onContentLoaded turns
    // into the error view.
    private fun loadContentResult(contentId: String, deliveryId: String?, scope: ExtendedInfoContract.Scope?): Result<Throwable, InfoContent> {
        if (!isStarted) {
            return Result(Throwable(), null)
        }
        val content = fetchContent(contentId, null) ?: return Result(Throwable(), null)
        return buildContentInfo(content, deliveryId, scope)
    }

    // The runAsync callback of every load and reload. It first fills the parts shared by all
    // content types, then chooses one branch. Series content always goes to seriesLoaded;
    // otherwise a matched VOD wins over an event, and content with neither gets only the shared
    // parts.
    private fun onContentLoaded(result: Result<Throwable, InfoContent>) {
        if (!isStarted) return
        // Drops any pending 30-second event refresh from the previous render; eventLoaded posts a
        // new one if the content is still an event.
        handler.removeCallbacksAndMessages(null)

        val info = result.value
        if (info == null) {
            view?.showError()
            return
        }

        val infoScope = info.scope
        // VOD scope keeps only the default VOD limit and passes 0 in the other two positions.
        // Broadcast and DVR use the defaults unchanged.
        val likeThisDeliveryLimitParams = when (infoScope) {
            ExtendedInfoContract.Scope.VOD -> DeliveryLimitParams.of(0, DeliveryLimitParams.DEFAULT.vodLimit, 0)
            ExtendedInfoContract.Scope.BROADCAST, ExtendedInfoContract.Scope.DVR -> DeliveryLimitParams.DEFAULT
        }

        val content = info.content
        if (!recordingOnly) {
            view?.showMoreLikeThis(content, likeThisDeliveryLimitParams)
        } else {
            view?.hideLikeThis()
        }
        view?.showLoading(false)
        view?.setMainAction {
            wireframe.showFullDescription(info.content)
        }

        // Picks one trailer; null when the content has none suitable, which hides the trailer
        // option and clears any scheduled trailer.
        val trailer = suitablePlayableUseCase.getPlayable(content.trailers)
        if (trailer != null) {
            val config = configUseCase
            // Autoplay needs three things: a config use case, the capability, and then the
            // connection and config flag checked below. Without the config use case the trailer
            // can only be played from the button.
            if (config != null && config.capabilityDecisions.isAutoplayTrailerSupported()) {
                val monitor = config.networkMonitor
                // Trailers only start on their own over a wired or Wi-Fi connection
                val isFastConnection = monitor.isConnected() && setOf(
                    NetworkMonitor.InterfaceType.TYPE_ETHERNET,
                    NetworkMonitor.InterfaceType.TYPE_WIFI
                ).contains(monitor.activeInterfaceType())
                val configuration = config.configuration
                if (isFastConnection && configuration.getBoolean(IrisDynamicConfigurationKey.EXTENDED_INFO_AUTOPLAY_TRAILED)) {
                    view?.scheduleTrailer(
                        trailer,
                        configuration.getInt(IrisDynamicConfigurationKey.EXTENDED_INFO_TRAILER_DELAY_SEC) * 1000L
                    )
                }
            }
            // The more-options slot plays the trailer on demand, whether or not it was also
            // scheduled.
            view?.showMoreOptionsButton(true) {
                wireframe.playTrailer(info.content, trailer)
            }
        } else {
            view?.showMoreOptionsButton(false) {}
            view?.clearTrailer()
        }

        // Episodes get a title that opens their series; every other type gets a plain title.
        if (content.type == Content.Type.EPISODE) {
            view?.displayEpisodeTitle(content) {
                wireframe.showSeries(info.content)
            }
        } else {
            view?.displayTitle(content)
        }
        view?.displayImages(content.images, content.genre)

        val infoEvent = info.event
        val infoVod = info.vod
        view?.displayDetails(content, info.genres, infoVod?.vodProgramme ?: infoEvent?.event)
        view?.showMetadata()

        // The save button needs three things: the wishlist capability, the VOD scope and content
        // that the injected control does not block. Otherwise it is hidden and no wishlist
        // listener is registered.
        if (CapabilityDecisions.getInstance().isWishlistEnabled() &&
            infoScope == ExtendedInfoContract.Scope.VOD &&
            !parentalControl.isBlocked(content)
        ) {
            updateWishlistContentState()
            primaryListenerRegistration.registerListener(this)
        } else {
            view?.showSaveButton(false, false, false) {}
        }

        // Rating and affinity are set up for every content type.
        setUpUserRating(content.id)

        // The branch follows the content's type and InfoContent fields, not the requested scope.
        when (content.type) {
            Content.Type.SERIES -> seriesLoaded(info)
            else -> if (infoVod != null) {
                vodLoaded(info, infoVod)
            } else if (infoEvent != null) {
                eventLoaded(info)
            }
        }

        // Removes the listeners first, so a reload does not stack a second registration on the
        // same services, then registers them all again. Among them are the services whose
        // notifications onNotification turns into reloads.
        unregisterListeners()
        (AndroidIrisInterface.purchaseService as PurchaseRepository).addListener(this)
        AndroidIrisInterface.irisNotificationsService?.addListener(this)
        AndroidIrisInterface.channelService()?.addListener(this)
        secondaryListenerRegistration.registerListener(this)
        (AndroidIrisInterface.bookmarkService as BookmarkRepository).addListener(this)
        downloadManager.addListener(this)
        AndroidIrisInterface.recordingService?.addListener(this)
    }

    // Renders a series: subscriptions, the episode to resume or start, purchase entry points,
    // series recording controls, the switch to the VOD version and, asynchronously, the seasons
    // list. It can close the screen early in the DVR case below.
    private fun seriesLoaded(info: InfoContent) {
        val content = info.content
        val infoScope = info.scope
        val subscriptions = info.subscriptions
        val subscribed = subscriptions.filterSubscribedDisplayable()
        val nonSubscribed = subscriptions.filterNonSubscribedDisplayable()
        val pvr = (AndroidIrisInterface.deviceRepository as DeviceRepository).getActivePvr()
        currentContent = content

        view?.displaySubscriptions(
            subscribed.map { it.service }.toList(),
            nonSubscribed.map { it.service }.toList(),
            !subscriptions.subscribedList.isEmpty()
        )
        view?.displayMoreInfoProducts(ArrayList(), Subscriptions(subscribed.toList(), nonSubscribed.toList()))

        val seriesBookmark = info.seriesBookmark
        // A resume bookmark is preferred over the next one. With neither there is no episode, so
        // hasSubscription, isAvailable and canSubscribe below all come out false.
        val episodeBookmark = seriesBookmark?.resumeBookmark ?: seriesBookmark?.nextBookmark
        val remoteControlEnabled = remoteControlUseCase.isRemoteControlEnabled()
        val episode = episodeBookmark?.vodProgramme
        // Only in VOD scope does an episode-less series look up its first available episode, and
        // only to offer remote play.
        if (episode == null && infoScope == ExtendedInfoContract.Scope.VOD) {
            loadFirstEpisodeAvailable(info, remoteControlEnabled)
        }

        // An included service counts as a subscription here, alongside subscribed ones.
        val hasSubscription = (!subscriptions.subscribedList.isEmpty() || subscriptions.isIncluded()) && episode != null
        val availableForOtt = episode?.let { deliveryAvailableUseCase.isAvailableForOtt(it) } == true
        view?.clearPlayOptions()
        val episodeAvailability = if (episode != null) {
            vodsUseCase.getVods(listOf(episode)).availability()
        } else null
        val isAvailable = VODS.Availability.AVAILABLE == episodeAvailability
        // For example, a subscribed user whose episode is not AVAILABLE but is available for OTT
        // can play, and canPlayOtt is then true. If the episode is AVAILABLE but not OTT, canPlay
        // is true while canPlayOtt is false.
        val canPlay = hasSubscription && (isAvailable || availableForOtt)
        val canPlayOtt = canPlay && availableForOtt

        val remotePlayable = episode?.playables?.firstOrNull { CoreDeliveryModule.isRemotePlayable(it) }

        val canSubscribe = subscriptions.subscribedList.isEmpty() &&
                subscriptions.nonSubscribedList.isNotEmpty() && isAvailable

        if (episode != null) {
            view?.showSecondaryActionButton(canPlay && remoteControlEnabled && remotePlayable != null) {
                wireframe.playOnRemote(episode, episodeBookmark, info.content)
            }
            // The watch button follows canPlayOtt, not canPlay. The play action still passes
            // through the episode's parental check.
            showPlaybackPrompt(canPlayOtt, false) {
                checkParentalVodEpisode(episode) { programme ->
                    wireframe.playVod(programme, episodeBookmark, false)
                }
            }
        }

        // With impulse subscriptions the purchase button is always set and carries the flag.
        // Otherwise a subscribe entry appears only when it applies.
        if (userFeaturesUseCase.isImpulseSubscriptionEnabled()) {
            view?.showPurchaseButton(canSubscribe && !canPlayOtt) {
                wireframe.showSubscriptionPurchase(info)
            }
        } else if (canSubscribe && !canPlayOtt) {
            if (isStb()) {
                view?.showPurchaseButton(canSubscribe && !canPlayOtt) {
                    wireframe.showSubscriptionPurchase(info)
                }
            } else {
                // When isStb() is false, the watch slot becomes the subscribe entry. This runs
                // only when canPlayOtt is false, so it replaces a watch button the prompt above
                // had hidden.
                view?.showWatchButton(true, false) {
                    wireframe.showSubscriptionPurchase(info)
                }
            }
        }
        view?.displaySeriesBookmark(seriesBookmark)

        val hasPvr = (AndroidIrisInterface.deviceRepository as DeviceRepository).getActivePvr() != null
        if (hasPvr) {
            // The linked series recording is looked up by series id, falling back to the content
            // id, on the active PVR, and only for broadcast and DVR scope. In VOD scope parent
            // stays null.
            val parent = if (infoScope == ExtendedInfoContract.Scope.BROADCAST || infoScope == ExtendedInfoContract.Scope.DVR) {
                (AndroidIrisInterface.recordingService as RecordingRepository).findLinkedRecordingParent(
                    content.seriesId ?: content.id,
                    pvr?.id
                )
            } else null

            // With DVR as the requested scope and no linked series recording there is nothing to
            // show. The screen closes and the rest of this method is skipped.
            if (scope == ExtendedInfoContract.Scope.DVR && parent == null) {
                view?.finishScreen()
                return
            }

            val isBroadcast = hasPvr && infoScope == ExtendedInfoContract.Scope.BROADCAST
            // The view's slots are reused for series recording. Confirm records the series,
            // history lists recordings, and remove and alert cancel or resume an NPVR series
            // depending on statusFlag. The bookmark slot deletes it.
            view?.showConfirmButton(isBroadcast && parent == null) {
                recordingHelper?.recordSeries(info.content)
            }
            view?.showHistoryButton(parent != null && pvr !is NPVR) {
                wireframe.showRecordings(info.content)
            }
            view?.showRemoveButton(pvr is NPVR && parent != null && parent.statusFlag == true) {
                recordingHelper?.cancelSeriesRecording(parent)
            }
            view?.showAlertButton(pvr is NPVR && parent != null && parent.statusFlag != true) {
                recordingHelper?.resumeSeriesRecording(parent)
            }
            view?.showBookmarkButton(parent != null && recordingHelper?.canDeleteSeries(parent) == true) {
                recordingHelper?.deleteSeriesRecording(parent)
            }
            view?.displayRecordingStatus(parent, content, infoScope)
        }

        // Reads the requested scope. The switch reopens the same content in VOD scope with no
        // delivery chosen.
        val showVodVersion = scope == ExtendedInfoContract.Scope.BROADCAST && hasVodDelivery(content) && !recordingOnly
        view?.showSwitchButton(showVodVersion) {
            wireframe.navigateToContent(info.content, null, ExtendedInfoContract.Scope.VOD)
        }
        view?.showEpisodesLoading()

        runAsync({
            // Series info is keyed by the series id, or by the content id when the content has
            // none.
            seriesInfoUseCase.getSeriesInfo(info.content.seriesId ?: info.content.id, null)
        }, { seriesInfo ->
            // The seasons come as SeasonContent; the episodes view lists each as a Content (id, title, number).
            val seasons = (seriesInfo.value as? List<*>).orEmpty().filterIsInstance<SeasonContent>().map { season ->
                Content().apply { id = season.id; title = season.title; description = season.description; seasonId = season.id; seasonNumber = season.seasonNo; seriesId = info.content.id }
            }
            view?.displaySeasons(info.content, seasons, false, 0)
        })
    }

    // Runs alongside the rest of seriesLoaded. If an episode is found, the remote button is bound
    // to it with no bookmark and gated only on remote control being enabled; a null result leaves
    // the button untouched.
    private fun loadFirstEpisodeAvailable(info: InfoContent, remoteControlEnabled: Boolean) {
        runAsync({
            seriesEpisodesUseCase.getFirstAvailableEpisode(info.content)
        }, { episode ->
            if (episode != null) {
                view?.showSecondaryActionButton(remoteControlEnabled) {
                    wireframe.playOnRemote(episode, null, info.content)
                }
            }
        })
    }

    // Renders a single VOD. It shows the bookmark, availability, rentals or versions, and
    // subscriptions, then sets the play, subscribe, rent, remote and voucher entries. Finally it
    // records the info for the download actions and refreshes the download buttons.
    private fun vodLoaded(info: InfoContent, infoVod: InfoVOD) {
        val content = info.content
        val subscriptions = info.subscriptions

        var duration = content.duration
        if (duration != null) {
            val playable = infoVod.playable?.playable
            if (playable != null) {
                // Padding is added only when both a duration and a playable exist. For example, a
                // duration of 3600 with paddings of 120 and 300 gives 4020.
                duration = playable.prePadding + playable.postPadding + duration
            }
        }

        val vods = info.vods
        // With two or more VOD versions, no bookmark is displayed here.
        if (vods.vods.size < 2) {
            view?.displayBookmark(info.bookmark, duration)
        }

        val availability = vods.availability()
        val isAvailable = availability == VODS.Availability.AVAILABLE
        view?.displayAvailability(availability)

        val expiringRentals = ArrayList<InfoProduct>()
        val activeRentals = ArrayList<InfoProduct>()
        val vodList = vods.vods
        // A rental can land in both lists: once for having an end date and once for being active.
        for (vod in vodList) {
            expiringRentals.addAll(vod.rentals.filter { it.rentalEnd != null })
            activeRentals.addAll(vod.rentals.filter { it.active })
        }

        // An active rental is shown first, then one with an end date; with neither, all versions
        // are listed.
        if (activeRentals.isNotEmpty()) {
            view?.displayRentedProduct(activeRentals.first())
        } else if (expiringRentals.isNotEmpty()) {
            view?.displayRentedProduct(expiringRentals.first())
        } else {
            view?.displayProductVersions(vods.allVods())
        }

        view?.displaySubscriptions(
            subscriptions.filterSubscribedDisplayable().map { it.service }.toList(),
            subscriptions.filterNonSubscribedDisplayable().map { it.service }.toList(),
            !subscriptions.subscribedList.isEmpty()
        )
        view?.displayMoreInfoProducts(vods.allVods(), vods.subscriptions())

        val vodSubscribed = vods.subscriptions().subscribedList
        // Rights come from a VOD subscription or from any rental. Availability is required both
        // here and in canPlay.
        val hasRights = (!vodSubscribed.isEmpty() || !expiringRentals.isEmpty() || !activeRentals.isEmpty()) && isAvailable
        view?.clearPlayOptions()
        val canPlay = hasRights && isAvailable
        showPlaybackPrompt(canPlay, false) {
            wireframe.playVod(infoVod.vodProgramme, info.bookmark, false)
        }

        // Subscribing is offered only to a user with no subscription when unsubscribed offers
        // exist and the VOD is available.
        val canSubscribe = vods.subscriptions().subscribedList.isEmpty() &&
                vods.subscriptions().nonSubscribedList.isNotEmpty() && isAvailable
        if (userFeaturesUseCase.isImpulseSubscriptionEnabled()) {
            view?.showPurchaseButton(canSubscribe && !canPlay) {
                wireframe.showSubscriptionPurchase(info)
            }
        } else if (canSubscribe && !canPlay) {
            if (isStb()) {
                view?.showPurchaseButton(canSubscribe && !canPlay) {
                    wireframe.showSubscriptionPurchase(info)
                }
            } else {
                view?.showWatchButton(true, false) {
                    wireframe.showSubscriptionPurchase(info)
                }
            }
        }

        val profile = activeProfileUseCase.activeProfile
        // With no active profile, purchasing is allowed.
        val canPurchase = profile?.canPurchase ?: true
        // Renting is possible only when nothing is rented yet, at least one version exists and the
        // VOD is available.
        val canRent = vods.rentedVods().isEmpty() && !vods.allVods().isEmpty() && isAvailable

        // This is set after the subscribe entry. In the non-impulse path, when both subscribing
        // and renting apply, the watch slot ends up opening the rent options.
        if (userFeaturesUseCase.isImpulseSubscriptionEnabled()) {
            view?.showRentButton(vods.allVods(), null, {
                wireframe.showRentOptions(info, infoVod, canPurchase)
            }, canRent)
        } else if (canRent && !canPlay) {
            view?.showWatchButton(canRent, false) {
                wireframe.showRentOptions(info, infoVod, canPurchase)
            }
        }

        val remoteControlEnabled = remoteControlUseCase.isRemoteControlEnabled()
        // Remote play needs any version with a remote playable; the action still plays infoVod's
        // programme.
        val remoteVod = vodList.firstOrNull { it.playable?.remotePlayable != null }
        view?.showSecondaryActionButton(canPlay && remoteControlEnabled && remoteVod != null) {
            wireframe.playOnRemote(infoVod.vodProgramme, info.bookmark, info.content)
        }

        // Vouchers are fetched only when purchases and vouchers are both enabled and the voucher
        // repository has loaded. The callback re-sets the rent button, this time with the
        // content's products.
        if (CapabilityDecisions.getInstance().isPurchasesEnabled() &&
            CapabilityDecisions.getInstance().isVouchersEnabled() &&
            vouchersUseCase.repository.isLoaded()
        ) {
            runAsync({
                vouchersUseCase.getVouchers(info.content)
            }, { vouchers ->
                // No voucher for this content: the plain rent offer (a list, even empty, reads as a voucher price).
                view?.showRentButton(ArrayList(infoVod.products), vouchers.takeIf { it.isNotEmpty() }, { wireframe.showRentOptions(info, infoVod, canPurchase) }, canRent)
            })
        }

        // Stored before the refresh, because refreshDownloadButtons reads lastLoadedInfo and
        // returns early without it.
        lastInfoContent = info
        refreshDownloadButtons()
    }

    // Two steps: the task creates the download info, and the callback starts the download with it.
    private fun requestDownloadInfo(
        content: Content,
        delivery: ContentDelivery,
        playable: Playable,
        contentId: String?,
        assetId: String?,
        licenseUrl: String?,
        drm: Playable.DRM?,
        source: String?,
    ) {
        runAsync({
            downloadManager.createDownloadInfo(delivery, playable, drm, licenseUrl, contentId, assetId, source)
        }, { downloadInfo ->
            downloadManager.startDownload(downloadInfo, content, delivery, playable, assetId, licenseUrl, drm)
        })
    }

    // && binds tighter than ||, so a null type is always displayable, even when hidden. Otherwise
    // LEGACY and hidden entries are dropped, and BUNDLE entries need bundleSubscribed. For
    // example, a visible BUNDLE that is not bundle-subscribed gives false.
    private fun isDisplayable(subscriptionType: String?, isHidden: Boolean, bundleSubscribed: Boolean): Boolean =
        subscriptionType == null ||
                (subscriptionType != "BUNDLE" || bundleSubscribed) && subscriptionType != "LEGACY" && !isHidden

    // Shows the affinity only when the repository has one, truncated to an Int. The second flag is
    // false only when the user's rating is DISLIKE.
    fun setUpUserRating(contentId: String) {
        val rating = personalRatingUseCase.repository.getUserRating(contentId)

        contentAffinityUseCase.repository.getAffinity(contentId)?.let { affinity ->
            view?.displayAffinity(affinity.toInt(), rating != PersonalRecommendationRepository.UserRating.DISLIKE)
        }

        view?.setupUserRating(rating) { newRating ->
            personalRatingUseCase.repository.setUserRating(contentId, newRating)
            // Calls this method again after storing, so the affinity and the rating control are
            // redrawn from the stored rating.
            setUpUserRating(contentId)
        }
    }

    // Exposes the primary registration, the one onContentLoaded registers for wishlist content.
    val wishlistListenerRegistration: SingleServiceListenerRegistrationUseCase get() = primaryListenerRegistration

    // Reloads what the last load asked for.
    fun reload() = load(contentId, deliveryId, scope)

    // Cancels the coroutines started in the screen's scope; the scope itself stays usable.
    fun cancelJobs() = coroutineContext.cancelChildren()

    fun load(contentId: String?, deliveryId: String?, scope: ExtendedInfoContract.Scope?) {
        // Without a content id there is nothing to load.
        if (contentId == null) return
        // Stored first, so reload and the notification reloads repeat exactly this request.
        this.contentId = contentId
        this.deliveryId = deliveryId
        this.scope = scope

        // From here on, connectivity changes reach connectivityAwarePresenter.
        connectivityAwarePresenter.networkMonitor.addListener(connectivityAwarePresenter)

        // Clears any pending event refresh of the previous content before the new load starts.
        handler.removeCallbacksAndMessages(null)

        // Listeners stay off until onContentLoaded re-adds them, so notifications arriving during
        // the load do not start extra reloads.
        unregisterListeners()

        // The flag is set before the load is queued, so a load that runs at once finds it set.
        // loadContentResult, buildContentInfo and onContentLoaded all return early while it is false.
        isStarted = true

        runAsync({
            loadContentResult(contentId, deliveryId, scope)
        }, {
            onContentLoaded(it)
        })
    }

    // Fetches the asset id, licence URL and DRM for the chosen delivery, then creates and starts
    // the download. Only the loading indicator is turned off up front.
    fun startDownload(selectedDelivery: ContentDelivery, playable: Playable?, content: InfoContent, source: String?) {
        view?.showLoading(false)

        // When the playable is null, the params are still fetched, but the callback returns
        // without starting a download.
        runAsync({
            fullContentUseCase.getDownloadInfoParams(selectedDelivery, playable)
        }, { params ->
            requestDownloadInfo(
                content.content,
                selectedDelivery,
                playable ?: return@runAsync,
                content.content.id,
                params.assetId,
                params.licenseUrl,
                params.drm,
                source
            )
        })
    }

    // Does nothing before load has stored a content id.
    fun updateWishlistContentState() {
        val contentId = this.contentId ?: return

        // Shows the item as saved while any wishlist action is still pending; otherwise membership
        // is read with false as the fallback.
        runAsync({
            hasWishlistActionPendingUseCase.invoke().valueOrNull() == true ||
                        isInWishlistUseCase.invoke(contentId).asOptional(false)
        }, { wishlistStateResult ->
            view?.showSaveButton(true, wishlistStateResult, false) { toggleWishlist(contentId, wishlistStateResult) }
        })
    }

    // Adds the content to the wishlist, or removes it when it is in; the wishlist service's
    // notifications then refresh the button.
    private fun toggleWishlist(contentId: String, inWishlist: Boolean) {
        // Refreshes the button again once the add or remove returns, in addition to any wishlist
        // notification.
        runAsync({
            if (inWishlist) removeFromWishlistUseCase(contentId) else addToWishlistUseCase(contentId)
        }, {
            updateWishlistContentState()
        })
    }

    // Reloads the current request only for the listed service and code pairs; any other
    // notification is ignored. Purchase, channel and recording services are matched by identity,
    // while the bookmark service is matched by equality for two codes.
    override fun onNotification(notification: ServiceNotification) {
        val service = notification.service
        val code = notification.type
        if ((service === AndroidIrisInterface.purchaseService && code == 100) ||
            (service === AndroidIrisInterface.channelService() && code == 110) ||
            (service === AndroidIrisInterface.irisNotificationsService && code == 910) ||
            (service == AndroidIrisInterface.bookmarkService && code == 0) ||
            (service == AndroidIrisInterface.bookmarkService && code == 1) ||
            // The recordings as fetched again after a recording was made, cancelled or deleted.
            (service === AndroidIrisInterface.recordingService && code == 100)
        ) {
            // Unlike load, this neither clears the handler nor touches listeners first;
            // onContentLoaded does both once the result arrives.
            contentId?.let { contentId ->
                runAsync({ loadContentResult(contentId, deliveryId, scope) }, {
                    onContentLoaded(it)
                })
            }
        }
    }

    // Matches by looking up this content's download info and comparing its id, so downloads of
    // other content are ignored. The refresh is launched in the lifecycle scope.
    override fun onDownloadFailed(downloadId: String) {
        if (downloadId == contentId?.let {
                downloadManager.getDownloadInfo(it)?.id
            }) {
            launch {
                refreshDownloadButtons()
            }
        }
    }

    // Same id match as onDownloadFailed.
    override fun onDownloadChanged(downloadId: String) {
        if (downloadId == contentId?.let {
                downloadManager.getDownloadInfo(it)?.id
            }) {
            launch {
                refreshDownloadButtons()
            }
        }
    }

    // Same id match as onDownloadFailed.
    override fun onDownloadCompleted(downloadId: String) {
        if (downloadId == contentId?.let { downloadManager.getDownloadInfo(it)?.id }) {
            launch {
                refreshDownloadButtons()
            }
        }
    }

    // Same id match as onDownloadFailed.
    override fun onDownloadStarted(downloadId: String) {
        if (downloadId == contentId?.let {
                downloadManager.getDownloadInfo(it)?.id
            }) {
            launch {
                refreshDownloadButtons()
            }
        }
    }

    // Refreshes without the id check, so removing any download refreshes the buttons.
    override fun onDownloadRemoved(downloadId: String) {
        launch {
            refreshDownloadButtons()
        }
    }

    // Builds the delivery query from the scope. VOD passes positional flags, BROADCAST includes
    // VODs and events, DVR includes VODs but no events, and no scope excludes events, leaving the
    // other flags at their defaults.
    private fun selectDelivery(content: Content, scope: ExtendedInfoContract.Scope?): ContentDelivery? {
        val deliveryQuery = when (scope) {
            ExtendedInfoContract.Scope.VOD -> {
                SelectDeliveryToBeShownUseCase.DeliveryQuery(false, true, false, false, false)
            }
            ExtendedInfoContract.Scope.BROADCAST -> {
                SelectDeliveryToBeShownUseCase.DeliveryQuery(includeVods = true, includeEvents = true)
            }
            ExtendedInfoContract.Scope.DVR -> {
                SelectDeliveryToBeShownUseCase.DeliveryQuery(includeVods = true, includeEvents = false)
            }
            null -> {
                SelectDeliveryToBeShownUseCase.DeliveryQuery(includeEvents = false)
            }
        }

        return selectDeliveryUseCase.findDelivery(content, deliveryQuery)
    }

    // Opens a chosen episode in VOD scope or in BROADCAST scope. ADULT_DISABLED closes this screen
    // instead, and a PIN requirement defers navigation to the popup. It reads
    // activeParentalControl, so the override for the loaded series applies.
    fun episodeSelected(selectedEpisode: Content, isVod: Boolean) {
        val scope = if (isVod) ExtendedInfoContract.Scope.VOD else ExtendedInfoContract.Scope.BROADCAST

        val blockingStatus = activeParentalControl.getBlockingStatus(selectedEpisode)

        if (blockingStatus === BlockingStatus.ADULT_DISABLED) {
            view?.finishScreen()
        } else if (blockingStatus.requiresPin) {
            // The PIN popup calls back only once a valid PIN is entered.
            view?.showParentalPopup {
                // The delivery is looked up only once the PIN is accepted.
                wireframe.navigateToContent(
                    selectedEpisode,
                    selectDeliveryUseCase.findDeliveryToBeShown(selectedEpisode),
                    scope
                )
            }
        } else {
            val delivery = selectDeliveryUseCase.findDeliveryToBeShown(selectedEpisode)
            wireframe.navigateToContent(selectedEpisode, delivery, scope)
        }
    }

    // Renders an event. It sets the related content, the play, purchase, remote, recording,
    // start-over and catch-up entries, then posts itself again 30 seconds later with the same
    // InfoContent. Each rerun re-reads only time-dependent state such as live, upcoming and ended,
    // plus service lookups, without refetching the content.
    private fun eventLoaded(info: InfoContent) {
        handler.removeCallbacksAndMessages(null)
        // A missing view or a lifecycle that is no longer added returns before the next refresh is
        // posted, which ends the 30-second cycle.
        val view = this.view ?: return
        val lifecycle = view.getMiradaLifecycle()

        if (!lifecycle.isAdded()) return
        val infoEvent = info.event ?: return
        currentEvent = infoEvent.event
        this.view?.displayEventInfo(infoEvent.event)

        // A non-live channel only gets an empty purchase reminder.
        val selectedContentDelivery = selectDeliveryUseCase.findDeliveryToBeShown(info.content)

        if (selectedContentDelivery is Event) {
            val isLiveChannel = isLiveChannelUseCase.isLive(selectedContentDelivery.channelId)
            if (!isLiveChannel) {
                this.view?.showPurchaseReminder {}
            }
        }

        val events = info.events
        // The related list holds every other event of the content, compared by event id.
        val otherEvents = events.filter { it.event.id != infoEvent.event.id }

        this.view?.let { eventView ->
            val vodsList = info.vods.allVods()
            val subscriptionState = info.vods.subscriptions()
            val subscriptions = ArrayList<InfoSubscription>()
            subscriptions.addAll(subscriptionState.subscribedList)
            subscriptions.addAll(subscriptionState.nonSubscribedList)
            eventView.showRelatedContent(otherEvents, vodsList, subscriptions)
        }

        if (info.scope === ExtendedInfoContract.Scope.DVR) {
            this.view?.hideEpisodeList()
        }

        // The switch to VOD needs at least one VOD version and is not offered for recordings or in
        // DVR scope.
        this.view?.showSwitchButton(!info.vods.vods.isEmpty() && !recordingOnly && info.scope != ExtendedInfoContract.Scope.DVR) {
            wireframe.navigateToContent(info.content, null, ExtendedInfoContract.Scope.VOD)
        }

        // Live events count as upcoming for playback and recording decisions.
        val upcoming = infoEvent.event.isUpcoming() || infoEvent.event.isLive()
        val recordedEvent = infoEvent.recordingEntity
        val linkedContentRecorded = (recordedEvent as? Recording)?.linkedIds?.isNotEmpty() == true

        val isScheduled = infoEvent.recordingEntity?.status == 0

        // Reads the requested scope field, not info.scope, so with DVR requested an ended event is
        // not treated as expired.
        val expiredEvent = (scope != ExtendedInfoContract.Scope.DVR) && currentEvent?.isEnded() == true
        // The bookmark slot deletes a scheduled recording, or the recording of an expired event.
        val scheduledOrExpiredEvent = infoEvent.scheduledRecording is Recording || (expiredEvent && infoEvent.recordingEntity is Recording)

        this.view?.showBookmarkButton(scheduledOrExpiredEvent) {
            recordingHelper?.deleteRecording(infoEvent)
        }

        // Availability here reflects only whether the current event is available for OTT.
        val availability = if (currentEvent?.let { deliveryAvailableUseCase.isAvailableForOtt(it) } == true) {
            VODS.Availability.AVAILABLE
        } else VODS.Availability.NOT_AVAILABLE_ON_DEVICE

        this.view?.displayAvailability(availability)

        val channel = infoEvent.channel
        // Playing live needs an available, known channel that is in the filtered channel list,
        // with the event live or upcoming. A linked recording allows playback on its own.
        val isLiveNow = (infoEvent.channelAvailable && channel != null && upcoming &&
                AndroidIrisInterface.channelService()?.getFilteredChannelList(false)?.channelIds?.contains(channel.id) == true) ||
                linkedContentRecorded
        // Catch-up needs the feature, an available channel and a catch-up event, and is never
        // offered in DVR scope.
        val isCatchupAvailable = userFeaturesUseCase.isCatchupAvailable() && infoEvent.channelAvailable &&
                infoEvent.event.isCatchUpAvailable() && info.scope != ExtendedInfoContract.Scope.DVR

        val isPlaybackAllowed = (isLiveNow || isCatchupAvailable)

        showPlaybackPrompt(isPlaybackAllowed, infoEvent.event.isLive()) {
            wireframe.playEvent(infoEvent, linkedContentRecorded, isCatchupAvailable)
        }

        // The pay-per-view path opens only when the channel is not available and nothing is
        // playable.
        val isPvodEnabled = (!infoEvent.channelAvailable && !isPlaybackAllowed)

        if (userFeaturesUseCase.isImpulseSubscriptionEnabled()) {
            this.view?.showPurchaseButton(isPvodEnabled) {
                this.view?.showSubscribeOrRentDialog(infoEvent.event.content)
            }
        } else if (isPvodEnabled && (isScheduled || info.scope != ExtendedInfoContract.Scope.DVR)) {
            // The watch slot becomes the purchase entry for an upcoming broadcast or a scheduled
            // DVR event. Otherwise it does so for an event available for OTT.
            if (isPvodEnabled && ((upcoming && info.scope === ExtendedInfoContract.Scope.BROADCAST) || (this.scope === ExtendedInfoContract.Scope.DVR && isScheduled))) {
                this.view?.showWatchButton(true, false) {
                    wireframe.showEventPurchase(infoEvent)
                }
            } else if (isPvodEnabled && availability === VODS.Availability.AVAILABLE) {
                this.view?.showWatchButton(true, false) {
                    wireframe.showEventPurchase(infoEvent)
                }
            }
        }

        // Remote play is offered for upcoming or live events, for linked or scheduled recordings,
        // and for catch-up when the CATCHUP_ENABLED feature is also set.
        val isRecordEnabled = upcoming ||
                linkedContentRecorded || (isScheduled && infoEvent.recordingEntity is Recording) ||
                (isCatchupAvailable && (userFeaturesUseCase.isCatchupAvailable() && userFeaturesUseCase.hasFeature("CATCHUP_ENABLED", false)))

        val isPlaybackAllowedPvr = remoteControlUseCase.isRemoteControlEnabled()

        this.view?.showSecondaryActionButton((isRecordEnabled && isPlaybackAllowedPvr)) {
            wireframe.playEventOnRemote(infoEvent, info.content, isScheduled, upcoming, linkedContentRecorded, isCatchupAvailable)
        }

        val localRecordingDevice = (AndroidIrisInterface.deviceRepository as DeviceRepository).getActivePvr()

        // Recording controls need an active PVR and are skipped for expired events.
        if (localRecordingDevice != null && !expiredEvent) {
            val parent = (AndroidIrisInterface.recordingService as RecordingRepository)
                .findLinkedRecordingParent(info.content.seriesId ?: info.content.id, localRecordingDevice.id)

            // Only an event without its own recording entity can be recorded, and the helper
            // decides using the series parent.
            val recordable = infoEvent.recordingEntity == null &&
                    recordingHelper?.canRecord(infoEvent.event, info.content, parent) == true

            val existingRecording = infoEvent.recordingEntity
            val recording: RecordingEntity? = existingRecording ?: parent

            // A DVR screen whose event has no recording of its own closes. Start-over and the
            // optional button are then never set.
            if (scope === ExtendedInfoContract.Scope.DVR && existingRecording == null) {
                this.view?.finishScreen()
                return
            }

            this.view?.displayRecordingStatus(recording, info.content, info.scope)
            this.view?.displayBookmark(info.bookmark, infoEvent.recordingEntity?.position)

            this.view?.showConfirmButton(recordable) {
                recordingHelper?.recordEvent(infoEvent, info.content)
            }

            // History plays the recording when the PVR is not NPVR. On NPVR, remove cancels a
            // not-yet-ended recording and alert deletes an ended one.
            if (!recordable && (parent != null || recording != null)) {
                this.view?.showHistoryButton(localRecordingDevice !is NPVR) {
                    wireframe.playRecording(infoEvent)
                }
                this.view?.showRemoveButton((infoEvent.event.isEnded().not()) && (localRecordingDevice is NPVR)) {
                    recordingHelper?.cancelRecording(infoEvent)
                }
                this.view?.showAlertButton((infoEvent.event.isEnded()) && (localRecordingDevice is NPVR)) {
                    recordingHelper?.deleteRecording(infoEvent)
                }
            } else {
                this.view?.let { recordingView ->
                    recordingView.showHistoryButton(false) {}
                    recordingView.showRemoveButton(false) {}
                    recordingView.showAlertButton(false) {}
                }
            }

            // Collects the recording entities of every event in the list, the current one
            // included.
            val recordingEntities = ArrayList<RecordingEntity>()
            for (event in events) {
                val entity = event.recordingEntity
                if (entity != null) {
                    recordingEntities.add(entity)
                }
            }
            // Ended holds entities with recordingStatus 2, or all of them when the current event
            // has ended under the DVR scope. Scheduled holds status 0 entities, and stays empty
            // while the event is live.
            val endedRecordings = recordingEntities.filter {
                it.recordingStatus == 2 || (infoEvent.event.isEnded() && scope === ExtendedInfoContract.Scope.DVR)
            }
            val scheduledRecordings = recordingEntities.filter {
                it.recordingStatus == 0 && !infoEvent.event.isLive()
            }

            // Clears the event info for an ended event when there are ended recordings or the
            // scope is DVR.
            if (endedRecordings.isNotEmpty() || info.scope === ExtendedInfoContract.Scope.DVR) {
                val event: Event? = infoEvent.event
                if (event == null || event.isEnded()) {
                    this.view?.displayEventInfo(null)
                }
            }

            this.view?.displayRecordingsInfo(ArrayList<Any>(scheduledRecordings), ArrayList<Any>(endedRecordings))
        }

        // Start-over needs an available channel and a live event that offers start-over playables;
        // the button is set only when the NSTARTOVER_AVAILABLE feature is on.
        val startOverEnabled = infoEvent.channelAvailable &&
                infoEvent.channel != null &&
                infoEvent.event.isLive() &&
                infoEvent.event.startOverAvailable &&
                infoEvent.event.startOverPlayables != null

        if (userFeaturesUseCase.hasFeature("NSTARTOVER_AVAILABLE", false)) {
            this.view?.showRestartButton(startOverEnabled) {
                wireframe.startOver(infoEvent)
            }
        }

        // Lazy, so the search runs only if the conditions before it pass, and the click handler
        // reuses the cached result.
        val catchupEvent: Event? by lazy {
            info.events.firstOrNull { it.event.isCatchUpAvailable() }?.event
        }

        // Offers a jump to another event of the content that has catch-up, when this one has none
        // and no start-over, recording or DVR scope applies.
        val enableOptionalAction = userFeaturesUseCase.isCatchupAvailable() &&
                !startOverEnabled &&
                !scheduledOrExpiredEvent &&
                (info.scope !== ExtendedInfoContract.Scope.DVR) &&
                !infoEvent.event.isCatchUpAvailable() &&
                catchupEvent != null &&
                !recordingOnly

        this.view?.showOptionalButton(enableOptionalAction) {
            wireframe.navigateToContent(info.content, catchupEvent, ExtendedInfoContract.Scope.BROADCAST)
        }

        // Refresh the event state periodically while the screen is shown
        handler.postDelayed({ eventLoaded(info) }, 30000L)
    }

    // Hands the executor a check that the view still exists, the task wrapped in a success Result,
    // and a callback that casts the result's data back to T.
    private fun <T> runAsync(task: () -> T, callback: (T) -> Unit) {
        executor.executeRequest<Throwable, T>({ view != null }, { Result(null, task()) }, { callback(it.data as T) })
    }

    // Requests the full content, with the default delivery limit, for the current user.
    private fun fetchContent(contentId: String, deliveryId: String?): Content? {
        val userId = AndroidIrisInterface.userService?.currentUser?.id ?: ""
        return fullContentUseCase.getFullContent(
            contentId,
            deliveryId,
            userId,
            "stb_content_info_del_view",
            ExtendedInfoContract.defaultDeliveryLimit
        ).value as Content?
    }

    // Lazy sequences; each use reruns the filter.
    private fun Subscriptions.filterSubscribedDisplayable(): Sequence<InfoSubscription> =
        subscribedList.asSequence().filter {
            isDisplayable(it.subscriptionType, it.isHidden, it.isBundleSubscribed)
        }

    // Keeps only offers above the highest subscribed priority, with -1 when nothing is subscribed.
    // For example, subscribed priorities 2 and 5 drop an offer of 3 and keep one of 7.
    private fun Subscriptions.filterNonSubscribedDisplayable(): Sequence<InfoSubscription> {
        val highestSubscribedLevel = subscribedList.maxByOrNull { it.priority() }?.priority() ?: -1
        return nonSubscribedList.asSequence().filter {
            isDisplayable(it.subscriptionType, it.isHidden, it.isBundleSubscribed)
        }.filter {
            it.priority() > highestSubscribedLevel
        }
    }

    // The callback receives whatever the download manager reports for the percentage.
    fun getPercentDownloaded(downloadInfo: DownloadInfo, callback: (Any?) -> Unit) {
        launch {
            downloadManager.getPercentageDownloaded(downloadInfo.id, callback)
        }
    }

    // Assembles everything the renderers need: delivery, inferred scope, VOD match, related
    // events, subscriptions and bookmark. It also replaces the active parental control and may
    // mark a recording watched.
    private fun buildContentInfo(content: Content, deliveryId: String?, scope: ExtendedInfoContract.Scope?): Result<Throwable, InfoContent> {
        if (!isStarted) {
            return Result(Throwable(), null)
        }
        // Set before the rendering that reads it, so the episode checks use the override for this
        // content.
        activeParentalControl = SeriesEpisodeParentalControlOverride(parentalControl, content)

        val genre = content.genre
        // Walks up to the root genre. The list holds the root's name, then the content's own
        // genre. For example, Noir under Crime under Drama gives [Drama, Noir]; a genre with no
        // parent gives only its own name.
        val parentGenres = ArrayList<Genre>()
        var parentGenre = genre?.parent
        while (parentGenre != null) {
            parentGenres.add(parentGenre)
            parentGenre = parentGenre.parent
        }
        val genres = arrayOf(parentGenres.lastOrNull()?.name, genre?.name).filterNotNullTo(ArrayList())

        // A requested delivery is searched in the content's deliveries, then in a refetch by that
        // id, then among recording events. If none is found, the scope-based choice is used.
        val delivery: ContentDelivery? = if (deliveryId != null) {
            content.deliveries?.firstOrNull { it.id == deliveryId }
                ?: fetchContent(content.id, deliveryId)?.deliveries?.firstOrNull { it.id == deliveryId }
                ?: contentRecordingEventsUseCase.getRecordingEvents(content).firstOrNull { it.id == deliveryId }
                ?: selectDelivery(content, scope)
        } else if (content.type == Content.Type.SERIES) {
            // A series without a requested delivery has no delivery.
            null
        } else {
            selectDelivery(content, scope)
        }

        // A requested DVR delivery that cannot be found closes the screen. The null value then
        // makes onContentLoaded show the error view.
        if (delivery == null && !deliveryId.isNullOrEmpty() && scope == ExtendedInfoContract.Scope.DVR) {
            view?.finishScreen()
            return Result(null, null)
        }

        // Without a requested scope, event deliveries and content with neither a VODProgramme
        // delivery nor VOD delivery types open as BROADCAST; everything else opens as VOD.
        val contentScope = scope
            ?: if (delivery is Event || delivery !is VODProgramme && !hasVodDelivery(content)) {
                ExtendedInfoContract.Scope.BROADCAST
            } else {
                ExtendedInfoContract.Scope.VOD
            }

        val vods = vodsUseCase.getVods(content.deliveries)
        // The VOD matches only when the chosen delivery is one of the VOD programmes.
        val vod = vods.vods.firstOrNull { it.vodProgramme.id == delivery?.id }

        val infoEvent = if (delivery is Event) GetEventUseCase.createInfoEvent(content, delivery) else null

        // Only event deliveries get related events. Order is the current event, then recording
        // events, then channel events that have a channel. distinctBy keeps the first of any
        // duplicate id, so the current event wins.
        val events: List<InfoEvent> = if (infoEvent != null) {
            val channelEvents = ArrayList<InfoEvent>()
            content.deliveries?.forEach { contentDelivery ->
                if (contentDelivery is Event) {
                    val event = GetEventUseCase.createInfoEvent(content, contentDelivery)
                    if (event.channel != null) {
                        channelEvents.add(event)
                    }
                }
            }
            val recordingEvents = contentRecordingEventsUseCase.getRecordingEvents(content).map {
                GetEventUseCase.createInfoEvent(content, it)!!
            }
            (listOf(infoEvent) + (recordingEvents + channelEvents)).distinctBy { it.event.id }
        } else {
            emptyList()
        }

        // A series merges the subscriptions of each of its services; a matched VOD uses its own;
        // anything else gets an empty set.
        val subscriptions: Subscriptions? = if (content.type == Content.Type.SERIES) {
            val seriesSubscriptions = Subscriptions()
            content.services?.forEach { service ->
                seriesSubscriptions.merge(vodsUseCase.getServiceSubscriptions(service))
            }
            seriesSubscriptions
        } else if (vod != null) {
            vods.subscriptions()
        } else {
            null
        }
        val infoSubscriptions = subscriptions ?: Subscriptions()

        var seriesBookmark: SeriesBookmark? = null
        var bookmark: Bookmark? = null
        // VOD scope reads a series bookmark or a content bookmark, while broadcast and DVR read
        // the recording bookmark.
        if (contentScope == ExtendedInfoContract.Scope.VOD) {
            if (content.type == Content.Type.SERIES) {
                seriesBookmark = seriesBookmarkUseCase.repository.getSeriesBookmark(
                    content.seriesId ?: content.id,
                    BookmarkRepository.SeriesBookmarkScope.VOD,
                    null
                )
            } else {
                val vodDeliveryId = vod?.vodProgramme?.id
                // Keeps bookmarks for the matched VOD delivery, or all of them when no VOD
                // matched; a failing lookup gives no bookmark.
                val vodBookmarks = try {
                    vodBookmarkUseCase.repository.getBookmarksForContent(content.id).filter { vodDeliveryId == null || it.deliveryId == vodDeliveryId }
                } catch (e: Throwable) {
                    null
                }
                bookmark = vodBookmarks?.firstOrNull()
            }
        } else if (contentScope == ExtendedInfoContract.Scope.BROADCAST || contentScope == ExtendedInfoContract.Scope.DVR) {
            val recordingId = infoEvent?.recordingEntity?.id.toString()
            val recordingBookmarks = recordingBookmarkUseCase.repository.getBookmarksForContent(content.id).filter { it.deliveryId == recordingId }
            bookmark = recordingBookmarks?.firstOrNull()
            if (bookmark != null) {
                val recording = infoEvent?.recordingEntity
                // Finding a bookmark marks an unwatched recording as watched and pushes that
                // update to the recording service while loading.
                if (recording != null && recording.watched == false) {
                    recording.watched = true
                    (AndroidIrisInterface.recordingService as RecordingRepository).updateRecordings(ArrayList(), arrayListOf(recording), true)
                }
            }
        }

        val infoContent = InfoContent(
            content, infoEvent, vod, events, vods, infoSubscriptions, genres, contentScope, bookmark, seriesBookmark
        )
        return Result(null, infoContent)
    }

    // Clears play options before each watch button, so the last call within a render decides the
    // slot.
    private fun showPlaybackPrompt(isDisplayable: Boolean, isLive: Boolean, onClick: () -> Unit) {
        view?.clearPlayOptions()
        view?.showWatchButton(isDisplayable, isLive, onClick)
    }

    // The screen reports download progress on the main thread; the download buttons follow it.
    fun onDownloadProgressChanged() = refreshDownloadButtons()

    // The download dialogs' choices: subscribe or rent the loaded VOD first, or drop the
    // download of this content.
    fun subscribeToDownload() {
        // Needs a VOD to have been loaded; otherwise nothing happens.
        lastLoadedInfo?.let { wireframe.showSubscriptionPurchase(it) }
    }

    // Rent options need a loaded VOD with its own VOD entry, and a missing profile allows
    // purchase.
    fun rentToDownload() {
        val info = lastLoadedInfo ?: return
        val vod = info.vod ?: return
        wireframe.showRentOptions(info, vod, activeProfileUseCase.activeProfile?.canPurchase ?: true)
    }

    // Cancels by the download id found for the current content id, if any.
    fun cancelDownload() {
        contentId?.let { downloadManager.getDownloadInfo(it) }?.let { downloadManager.cancelDownload(it.id) }
    }

    // An episode picked in the episodes view opens in the scope this screen shows.
    fun onEpisodeClicked(episode: Content, allDownloaded: Boolean) =
        episodeSelected(episode, scope != ExtendedInfoContract.Scope.BROADCAST)

    private fun refreshDownloadButtons() {
        // Download events can arrive before the content has loaded; there is nothing to refresh yet.
        val info = lastLoadedInfo ?: return
        // Rent and subscribe flags are recomputed from the stored VODs, as in vodLoaded.
        val vods = info.vods
        val available = vods.availability() === VODS.Availability.AVAILABLE
        val canRent = vods.rentedVods().isEmpty() && vods.allVods().isNotEmpty() && available
        val canSubscribe = vods.subscriptions().let {
            it.subscribedList.isEmpty() && it.nonSubscribedList.isNotEmpty() && available
        }

        // Prefers the bookmarked programme if it has an available product; otherwise every
        // programme with one.
        val programmes = vods.programmes()
        val programmesList = programmes.find {
            it.id == info.bookmark?.deliveryId && it.products.any { it.available }
        }?.let {
            listOf(it)
        } ?: programmes.filter { it.products.any { it.available } }

        val downloadInfo = downloadManager.getDownloadInfo(info.content.id)
        val isDownloading = (downloadInfo !== null && downloadManager.isActive(downloadInfo.id))
        // Completed is reported only for a download that is also active.
        val completed = (downloadInfo !== null && isDownloading && downloadManager.isCompleted(downloadInfo.id))
        val canRemove = (downloadInfo !== null && downloadManager.canRemove(downloadInfo))
        val removable = isDownloading or canRemove
        val paused = downloadInfo?.let { downloadManager.isPaused(downloadInfo.id) } ?: false
        val failed = downloadInfo?.let { downloadManager.isFailed(downloadInfo.id) } ?: false
        val queued = downloadInfo?.let { downloadManager.isQueued(downloadInfo.id) } ?: false
        val stopped = downloadInfo?.let { downloadManager.isStopped(downloadInfo.id) } ?: false
        // Any of paused, failed, queued or stopped enables restart.
        val interrupted = paused or failed or queued or stopped
        val finished = downloadInfo?.let { downloadManager.isFinished(downloadInfo.id) } ?: false
        // Downloading needs an available product and the DNP_AVAILABLE feature, and is offered
        // again only when no download exists or the existing one has finished.
        val availableToDownload = vods.vods.any { it.vodProgramme.products.any { it.available } } &&
                "DNP_AVAILABLE".let { userFeaturesUseCase.hasFeature(it, false) } && (downloadInfo == null || finished)

        // The options carry the programmes and the current subscribe and rent flags.
        view?.showDownloadButton(availableToDownload) {
            wireframe.showDownloadOptions(programmesList, canSubscribe, canRent)
        }
        view?.setDownloadFinished(completed)
        view?.setDeleteEnabled(canRemove)
        view?.showDeleteButton(canRemove) {
            downloadInfo?.let { downloadManager.removeDownload(it) }
        }
        view?.showRestartButton(interrupted) {
            downloadInfo?.let { downloadManager.restartDownload(it.id) }
        }
        view?.showCancelDownloadButton(removable, downloadInfo) {
            downloadInfo?.let { downloadManager.cancelDownload(it.id) }
        }
    }

    // Removes the listeners that onContentLoaded re-adds on every render.
    private fun unregisterListeners() {
        (AndroidIrisInterface.purchaseService as PurchaseRepository).removeListener(this)
        AndroidIrisInterface.irisNotificationsService?.removeListener(this)
        AndroidIrisInterface.channelService()?.removeListener(this)
        secondaryListenerRegistration.removeListener(this)
        (AndroidIrisInterface.bookmarkService as BookmarkRepository).removeListener(this)
        downloadManager.removeListener(this)
        AndroidIrisInterface.recordingService?.removeListener(this)
    }

    /** Whether a purchase asks for the household PIN first. */
    fun isPurchasePinRequired(): Boolean = performVodPurchaseUseCase.isPinRequired()

    // Hides the loading indicator, runs the purchase with the optional PIN, and passes the result
    // to the wireframe to show.
    fun rentProduct(programme: VODProgramme, product: Product, isRent: Boolean, seriesId: String?, isStartOver: Boolean, pin: String? = null) {
        view?.showLoading(false)
        runAsync({
            performVodPurchaseUseCase.purchase(product, seriesId, isStartOver, pin)
        }, { result ->
            wireframe.showPurchaseResult(programme, product, isRent, result)
        })
    }

    // A wishlist notification refreshes only the save button. A profiles notification reloads the
    // whole request, and other types are ignored.
    override fun onServiceNotification(serviceName: String, type: String) {
        if (type == NotificationTypes.Wishlist.type) {
            updateWishlistContentState()
        } else if (type == NotificationTypes.Profiles.type) {
            contentId?.let {
                runAsync({ loadContentResult(it, deliveryId, scope) }, { result ->
                    onContentLoaded(result)
                })
            }
        }
    }
}
