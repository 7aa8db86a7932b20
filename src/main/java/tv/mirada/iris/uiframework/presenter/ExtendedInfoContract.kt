package tv.mirada.iris.uiframework.presenter

import android.content.Intent
import android.os.Bundle
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams
import tv.mirada.iris.android.androidinterface.model.DownloadInfo
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Genre
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.SeriesBookmark
import tv.mirada.iris.android.androidinterface.model.SessionSettings
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.android.androidinterface.service.PersonalRecommendationRepository
import tv.mirada.iris.domain.PerformVodPurchaseUseCase
import tv.mirada.iris.presenters.network.ConnectivityAwareContract
import tv.mirada.iris.uiframework.domain.InfoContent
import tv.mirada.iris.uiframework.domain.InfoProduct
import tv.mirada.iris.uiframework.domain.Subscriptions
import tv.mirada.iris.uiframework.domain.VODS

/**
 * Contract for the extended info screen: what the view can show, where it can navigate, and
 * helpers that build the Bundle and Intent that open it.
 */
interface ExtendedInfoContract {

    /**
     * Stored in the Bundle with putSerializable. Enum constants serialize by name, so renaming one
     * breaks reading bundles written under the old name.
     */
    enum class Scope {
        VOD, BROADCAST, DVR
    }

    interface View : ConnectivityAwareContract.View {
        val lifecycle: MiradaLifecycle
        fun showAvailability(availability: VODS.Availability)

        fun showLoadingIndicator()

        fun hideLoadingIndicator()

        fun showInfoContent(groups: List<*>, logo: InfoContent)

        fun showContentDetails(content: Content,
                               externalChannels: List<*>,
                               isChannelLocked: Boolean,
                               index: Int)

        fun refreshScreen()

        fun showRetry()

        fun showSearchResults(searchResults: ArrayList<Any>)

        fun hideProgress()

        fun finishScreen()

        fun showContentSummary(content: Content)

        override fun showNoConnection()

        fun showContentHeader(content: Content)

        fun showDetailsScreen()

        fun showRestartPrompt(isLive: Boolean, resume: () -> Unit)

        fun showDeliveryLimits(content: Content, deliveryLimits: DeliveryLimitParams)

        fun showPurchasePrompt(retryable: Boolean, purchase: () -> Unit)

        fun showTags(tags: List<String>)

        fun showUnavailable()

        fun showEmptyMessage()

        fun showError()

        fun showBookmarkPrompt(alreadyBookmarked: Boolean, bookmark: () -> Unit)

        fun showRecordPrompt(scheduled: Boolean, onConfirm: () -> Unit)

        fun showContentUnavailable()

        fun showRetryDialog(onConfirm: () -> Unit)

        fun setBookmarked(isBookmarked: Boolean)

        fun showSwitchPrompt(switch: Boolean, onConfirm: () -> Unit)

        fun showRemovePrompt(single: Boolean, onConfirm: () -> Unit)

        fun confirmContentAction(content: Content, onConfirm: () -> Unit)

        fun showSettings()

        fun setLoading(isLoading: Boolean)

        fun showContentConfirm(content: Content,
                               onConfirm: () -> Unit)

        fun showContentPrompt(content: Content, onSelected: () -> Unit)

        fun showRetryOption(callback: () -> Unit)

        fun editRecording(recordingEntity: RecordingEntity, content: Content, scope: Scope)
        fun setFavouriteState(isFavourite: Boolean)

        fun updateContentProgress(content: Content, progress: Short)

        fun showGroupedContent(recommendations: ArrayList<*>,
                               watchedContentGroups: ArrayList<*>)

        fun showSubscribePrompt(showRegisterView: Boolean, onRegister: () -> Unit)

        fun showTrailer(content: Content)

        fun updateRentalStatus(content: Content, rentalStatus: Short)

        fun showBookmark(bookmark: Bookmark?, parentGroupId: Int?)

        fun updateWatchedState(content: Content, status: Short)

        fun showSeriesBookmark(bookmark: SeriesBookmark)

        fun dismiss()

        fun showSeriesPrompt(subscribed: Boolean, seriesClick: () -> Unit)

        fun showEpisodeList(episodes: ArrayList<Content>, genres: List<Genre>,
                            onDismiss: () -> Unit,
                            checkWatchedStatus: Boolean)

        fun updateSeasonSelection(position: Int, isSelectable: Boolean)

        fun hideEpisodeList()

        fun showDeliveryChoices(content: Content, deliveries: List<ContentDelivery>, delivery: ContentDelivery)

        fun showDeleteConfirm(downloaded: Boolean, onConfirm: () -> Unit)

        fun showEventDetails(event: Event)

        fun showSubscriptionType(subscriptionType: SubscriptionType, label: String?, genres: List<Genre>? = null)

        fun showPlaybackOptions(isLiveDownload: Boolean, isBookmarked: Boolean, isRecordable: Boolean, onRecord: () -> Unit,)

        fun showConfirmDialog(isRecorded: Boolean, onConfirmation: () -> Unit)

        fun showPurchaseError(content: VODProgramme, delivery: Product, error: PerformVodPurchaseUseCase.PurchaseError)

        fun showProductInfo(product: InfoProduct)

        fun showProgrammeSeasons(content: VODProgramme,
                                 seasonGroups: ArrayList<*>,
                                 onSelections: Boolean)

        fun showCompletionPrompt(onConfirm: () -> Unit)

        fun showVoucherPrompt(voucher: Voucher,
                              onConfirm: () -> Unit)

        fun showAlertPrompt(message: String,
                            onChange: () -> Unit)

        fun showSubscriptions(userSubscriptions: ArrayList<*>, subscriptions: Subscriptions)

        fun showProgrammePurchase(programme: VODProgramme, product: Product)

        fun showRelatedContent(data: ArrayList<Genre>, episodes: ArrayList<Content>, related: ArrayList<Content>)

        fun showCatalogPrompt(subscribed: Boolean, onConfirm: () -> Unit)

        fun showArtwork(images: Images, primaryGenre: Genre)

        fun showPlaceholder()

        fun confirmDelete(content: Content)

        fun showContentMenu(content: Content)

        fun showDeliveryAction(content: Content)

        fun showDownloadState(show: Boolean, downloadInfo: DownloadInfo, onComplete: () -> Unit)

        fun showPlayable(playable: Playable, playActivityCallback: Function4<Playable, String, Event?, Boolean, Unit>)

        fun showUserRating(userRating: PersonalRecommendationRepository.UserRating?, onRatingChanged: (PersonalRecommendationRepository.UserRating?) -> Unit)
        fun showDownloadOptions(isPurchaseAllowed: Boolean, isPlayable: Boolean, onDownload: () -> Unit)

        fun showInfoDialog(onDismiss: () -> Unit)

        fun showEmptyState()

        fun showRecordingCount(recordingCount: Int)

        fun showPlaybackPosition(playable: Playable, position: Long)

        fun showOptionalAction(recorded: Boolean, onConfirm: () -> Unit)

        fun showWatchPrompt(watched: Boolean, onWatch: () -> Unit)

        fun showErrorDialog(onRetry: () -> Unit)

        fun hideActions()

        fun clearContent()

        fun showContentGroups(groups: List<Genre>, episodes: List<Genre>, isExpanded: Boolean)

        fun showWatched(display: Boolean, onToggle: () -> Unit)
    }

    interface Wireframe {
        /**
         * copyToAllAccounts has no default but follows a defaulted parameter. Positional callers
         * must pass serviceAccount too, or name copyToAllAccounts.
         */
        fun navigateToBookmarks(userIdentityList: List<*>, serviceAccount: Bookmark? = null, copyToAllAccounts: Boolean)
        fun navigateToExtendedInfo(contentId: String?, deliveryId: String?, scope: Scope?)
        fun navigateToEvent(event: Event)
        fun navigateToDelivery(delivery: ContentDelivery, sessionSettings: SessionSettings, startOver: String?, fromExternal: Boolean)
        fun navigateToRecording(recording: Recording, settings: SessionSettings, resumePositionSeconds: String)
        fun navigateToRecordingDetails(recording: Recording)
        /**
         * Only content is required. Callers that skip delivery, scope or postStopCallback get null
         * for each.
         */
        fun navigateToContent(content: Content, delivery: ContentDelivery? = null, scope: Scope? = null, postStopCallback: Runnable? = null)
        fun navigateToContentDelivery(content: Content, contentDelivery: ContentDelivery)
        fun navigateToEventDetails(event: Event)
        fun navigateToEventPlayback(event: Event, preferredSettings: SessionSettings)
        fun navigateToProgramme(content: Content, programme: VODProgramme, delivery: Playable)
        fun navigateToLinkedRecording(parent: LinkedRecordingParent)
        fun navigateToRecordingPlayback(recording: Recording)
        fun navigateToEventInfo(event: Event)
    }

    /**
     * Adds nothing to the connectivity-aware presenter contract.
     */
    interface Presenter : ConnectivityAwareContract.Presenter {
    }

    companion object {

        val defaultDeliveryLimit = DeliveryLimitParams.of(20, 20, 20)

        /**
         * Whoever reads this Bundle must use these exact key strings. Null arguments are stored as
         * null values under their keys, not left out.
         */
        fun createBundle(
            contentId: String?,
            deliveryId: String?,
            name: String?,
            scope: Scope?
        ): Bundle {
            val bundle = Bundle()
            bundle.putString("EXTENDED_INFO_CONTENT_EXTRA", contentId)
            bundle.putString("EXTENDED_INFO_DELIVERY_ID_EXTRA", deliveryId)
            // A null scope is stored as a null Serializable, so reading it back gives null rather
            // than a Scope.
            bundle.putSerializable("EXTENDED_INFO_SCOPE_EXTRA", scope)
            bundle.putString("EXTENDED_INFO_NAME_EXTRA", name)
            // The label key is always present with a null value, so containsKey is true while
            // getString returns null.
            bundle.putString("EXTENDED_INFO_LABEL_EXTRA", null)
            // Bundles built here never ask for autoplay.
            bundle.putBoolean("EXTENDED_INFO_AUTOPLAY_EXTRA", false)
            return bundle
        }

        fun createIntent(
            contentId: String?,
            deliveryId: String?,
            name: String?,
            scope: Scope?
        ): Intent {
            // Built from an action string only, with no component. Whatever opens the screen must
            // resolve this action to it.
            val intent = Intent("EXTENDED_INFO_SCREEN_TAG")
            // All Bundle entries become this Intent's extras, under the same keys.
            intent.putExtras(createBundle(contentId, deliveryId, name, scope))
            return intent
        }

        fun createDeliveryIntent(
            delivery: ContentDelivery,
            name: String?
        ): Intent {
            // Scope is passed as null, so delivery intents carry a null scope extra.
            return createIntent(delivery.content.id,
                delivery.id,
                name,
                null)
        }

        fun createRecordingIntent(recording: Recording, name: String?): Intent {
            // Recordings always open with DVR scope, whatever scope the screen had before.
            return createIntent(recording.contentId,
                recording.eventId,
                name,
                Scope.DVR)
        }

    }
}
