/*
 * Declares the screen contract for extended content info: a View the presenter drives, a Wireframe
 * for navigation, and a Presenter that adds nothing to the connectivity-aware base. Most View
 * methods either show data or take a visibility flag plus a callback, so the presenter decides
 * what appears and the view runs the callback on user input. The companion object builds the
 * launch Bundle and Intent. createRecordingIntent and createDeliveryIntent funnel into
 * createIntent, which wraps createBundle, so every launch path writes the same extra keys.
 */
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
import tv.mirada.iris.android.shared.delivery.ProductDelivery
import tv.mirada.iris.domain.PerformVodPurchaseUseCase
import tv.mirada.iris.presenters.network.ConnectivityAwareContract
import tv.mirada.iris.uiframework.domain.InfoContent
import tv.mirada.iris.uiframework.domain.InfoEvent
import tv.mirada.iris.uiframework.domain.InfoSubscription
import tv.mirada.iris.uiframework.domain.InfoProduct
import tv.mirada.iris.uiframework.domain.Subscriptions
import tv.mirada.iris.uiframework.domain.VODS

interface ExtendedInfoContract {

    /**
     * Travels in the launch bundle as a Serializable extra. createRecordingIntent always sets DVR,
     * while createDeliveryIntent leaves it null.
     */
    enum class Scope {
        VOD, BROADCAST, DVR
    }

    /**
     * Show methods that take a visible flag and a callback let the presenter hide a control and
     * still own the action it triggers.
     */
    interface View : ConnectivityAwareContract.View {
        fun getMiradaLifecycle(): MiradaLifecycle
        fun requestParentalControl()
        /**
         * The provisioning values come back through block rather than as a return value, so any
         * step that needs the token must run inside that callback.
         */
        fun prepareProvisioningDownload(playable: Playable, block: (token: String, videoQuality: String, videoFormat: String, drm: Playable.DRM) -> Unit)
        fun onDownloadFinished()
        fun displayDetails(content: Content, genres: List<String>, delivery: ContentDelivery?)
        fun onDownloadStateChanged()
        fun showSubscribeDialogToDownload(content: Content)
        fun showSubscribeOrRentDialog(content: Content)
        fun showRentDialogToDownload(content: Content)
        /**
         * The total is a Short, so callers holding an Int count must narrow it before passing it
         * in.
         */
        fun showStandaloneDownloadLimitReached(content: Content, total: Short)
        fun showDeviceDownloadLimitReached(content: Content, total: Short)
        fun showSeriesDownloadLimitReached(content: Content, total: Short)
        fun showAssetDownloadLimitReached(content: Content)
        fun showDialogDownloadLimitAlmostReached(content: Content, confirm: () -> Unit)
        fun showRetryDownloadDialog(confirm: () -> Unit)
        fun showCancelDownloadButton(visible: Boolean, downloadInfo: DownloadInfo?, cancelAction: () -> Unit)
        fun showRestartButton(visible: Boolean, restartAction: () -> Unit)
        fun displayAffinity(percentage: Int, visible: Boolean)
        fun displayTitle(content: Content)
        fun displayEpisodeTitle(content: Content, openSeriesAction: () -> Unit)
        fun displayImages(images: Images?, genre: Genre?)
        /**
         * Episodes arrive as List<Any>, so the view has to check each element's type itself.
         */
        fun displaySeasons(series: Content, episodes: List<Any>, allDownloaded: Boolean, selectedSeason: Int)
        fun showDownloadButton(visible: Boolean, downloadAction: () -> Unit)
        fun displayWatchNow(currentlyShowingEvents: List<Any>)
        /**
         * All three lists are ArrayList<Any> rather than List, so callers must build ArrayLists to
         * pass here.
         */
        fun displayEventOtherShowing(liveEvents: ArrayList<Any>, futureEvents: ArrayList<Any>, otherEvents: ArrayList<Any>)
        fun hideWatchNow()
        fun displayRecordingsInfo(scheduledRecordings: ArrayList<Any>, completedRecordings: ArrayList<Any>)
        fun showLoading(isLoading: Boolean)
        fun showContentExpiredWarning()
        fun showTvodNotEnabled()
        fun showWatchButton(visible: Boolean, isLive: Boolean, watchAction: () -> Unit)
        fun displayEventInfo(event: Event?)
        fun showGeneratedVoucherPopup(voucher: Voucher, dismissAction: () -> Unit)
        fun showSwitchButton(visible: Boolean, switchAction: () -> Unit)
        /**
         * The current rating may be null, and the action receives the rating the user picks.
         */
        fun setupUserRating(rating: PersonalRecommendationRepository.UserRating?, action: (PersonalRecommendationRepository.UserRating) -> Unit)
        fun showCatalogButton(visible: Boolean, catalogAction: () -> Unit)
        fun showDeliveryNotDownloadable()
        fun showDownloadError()
        fun showDownloadFailedStatus(failed: Boolean)
        fun showDownloadExpiredStatus(expired: Boolean)
        fun showPurchaseFailedDialog(delivery: VODProgramme, product: Product, error: PerformVodPurchaseUseCase.PurchaseError)
        fun updateDelivery(delivery: ContentDelivery?)
        fun hideLikeThis()
        fun showEpisodesLoading()
        fun showError()
        fun displayProductVersions(products: ArrayList<InfoProduct>)
        fun displayFreeProduct()
        fun displayRentedProduct(product: InfoProduct)
        /**
         * Subscriptions and packages are untyped lists. The flag tells the view whether the active
         * profile's subscriptions are limited.
         */
        fun displaySubscriptions(subscriptions: List<Any>, packages: List<Any>, isActiveProfileSubscriptionsLimited: Boolean)
        fun showAlertButton(visible: Boolean, additionalInfoAction: () -> Unit)
        fun displayAvailability(availability: VODS.Availability)
        fun displayMoreInfoProducts(products: ArrayList<InfoProduct>, subscriptions: Subscriptions?)
        fun trackPurchase(programme: VODProgramme?, product: Product)
        fun startPlayback(playable: Playable, position: Long)
        fun displaySeriesBookmark(bookmark: SeriesBookmark?)
        fun displayBookmark(bookmark: Bookmark?, duration: Int?)
        fun downloadDeliveries(deliveries: List<ProductDelivery>, info: InfoContent)
        fun showDeleteButton(visible: Boolean, deleteAction: () -> Unit)
        fun showDisabledOptionError()
        fun showConfirmButton(visible: Boolean, confirmAction: () -> Unit)
        fun onDownloadStarted()
        fun showLoginButton(actionEvent: () -> Unit)
        fun showProductSelection(programme: VODProgramme, products: ArrayList<Product>, isRent: Boolean)
        fun showHistoryButton(visible: Boolean, history: () -> Unit)
        fun showBookmarkButton(visible: Boolean, bookmarkAction: () -> Unit)
        fun showOptionalButton(visible: Boolean, confirmAction: () -> Unit)
        fun showPurchaseButton(visible: Boolean, actionEvent: () -> Unit)
        fun showRemoveButton(visible: Boolean, actionEvent: () -> Unit)
        fun showSecondaryActionButton(visible: Boolean, actionEvent: () -> Unit)
        fun showMoreOptionsButton(visible: Boolean, actionEvent: () -> Unit)
        /**
         * Unlike the other button methods, visible comes last here, after the callback, so
         * positional callers must keep that order.
         */
        fun showRentButton(products: ArrayList<InfoProduct>, vouchers: List<Voucher>?, rentAction: () -> Unit, visible: Boolean)
        fun showDeliveryLimitReached(content: Content, params: DeliveryLimitParams?)
        fun showDeleteDownloadDialog(contentTitle: String, deleteAction: () -> Unit)
        fun showCancelDownloadDialog(content: Content, cancelAction: () -> Unit)
        fun showDownloadDeleted()
        fun showPlayingOnAnotherDevice(content: Content)
        fun showWifiNotConnected()
        fun showWishlistFullError(max: Int)
        fun showNoEpisodesLeftDialog(confirmAction: () -> Unit)
        fun showPurchaseReminder(itemClicked: () -> Unit)
        fun showParentalPopup(itemClicked: () -> Unit)
        /**
         * Besides visibility, this takes whether the item is already saved and whether that status
         * is changing, so the view can render an in-between state.
         */
        fun showSaveButton(visible: Boolean, saved: Boolean, statusChanging: Boolean, saveAction: () -> Unit)
        fun onParentalUnlocked()
        fun onRecordingsChanged()
        fun refreshToolbar()
        fun showSubscriptionRequired(type: SubscriptionType, id: String?, packages: List<Any>)
        /**
         * The scope tells the view whether the recording status belongs to a VOD, broadcast or DVR
         * context.
         */
        fun displayRecordingStatus(entity: RecordingEntity?, content: Content, scope: Scope)
        fun scheduleTrailer(playable: Playable?, timeMillis: Long)
        fun clearTrailer()
        fun finishScreen()
        fun showMoreLikeThis(content: Content, deliveryLimitParams: DeliveryLimitParams)
        fun setMainAction(action: () -> Unit)
        fun showMetadata()
        fun clearPlayOptions()
        fun showRelatedContent(otherEvents: List<InfoEvent>, vods: List<InfoProduct>, subscriptions: List<InfoSubscription>)
        fun hideEpisodeList()
        fun setDownloadFinished(downloaded: Boolean)
        fun setDeleteEnabled(removable: Boolean)
    }

    /**
     * Navigation targets the presenter calls. Each method takes the domain object the destination
     * screen needs.
     */
    interface Wireframe {
        /**
         * allowResume has no default but follows a defaulted parameter. Positional callers
         * must pass bookmark too, or name allowResume.
         */
        fun navigateToBookmarks(deliveries: List<*>, bookmark: Bookmark? = null, allowResume: Boolean)
        /**
         * Takes the same identifiers as createIntent, without the name.
         */
        fun navigateToExtendedInfo(contentId: String?, deliveryId: String?, scope: Scope?)
        fun navigateToEvent(event: Event)
        fun navigateToDelivery(delivery: ContentDelivery, sessionSettings: SessionSettings, startOver: String?, fromExternal: Boolean)
        fun navigateToRecording(recording: Recording, settings: SessionSettings, resumePositionSeconds: String)
        fun navigateToRecordingDetails(recording: Recording)
        /**
         * Only content is required. Delivery, scope and the post-stop callback all default to
         * null.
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
     * Declares no members of its own, so its whole surface comes from
     * ConnectivityAwareContract.Presenter.
     */
    interface Presenter : ConnectivityAwareContract.Presenter {
    }

    companion object {

        /**
         * Built once with the companion object from three values of 20, so every caller shares the
         * same params instance.
         */
        val defaultDeliveryLimit = DeliveryLimitParams.of(20, 20, 20)

        /**
         * The string keys below are the only link to whatever reads these extras, so the reading
         * side must use exactly the same keys. Label and autoplay are fixed here and cannot be set
         * by callers.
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
            // The enum goes in through putSerializable because enums are Serializable. A null
            // scope is stored as a null value under the key.
            bundle.putSerializable("EXTENDED_INFO_SCOPE_EXTRA", scope)
            bundle.putString("EXTENDED_INFO_NAME_EXTRA", name)
            // The label key is written with an explicit null, so the key exists in the bundle but
            // carries no value.
            bundle.putString("EXTENDED_INFO_LABEL_EXTRA", null)
            bundle.putBoolean("EXTENDED_INFO_AUTOPLAY_EXTRA", false)
            return bundle
        }

        fun createIntent(
            contentId: String?,
            deliveryId: String?,
            name: String?,
            scope: Scope?
        ): Intent {
            // The intent is addressed by an action string. putExtras copies in every entry from
            // the bundle built by createBundle.
            val intent = Intent("EXTENDED_INFO_SCREEN_TAG")
            intent.putExtras(createBundle(contentId, deliveryId, name, scope))
            return intent
        }

        fun createDeliveryIntent(
            delivery: ContentDelivery,
            name: String?
        ): Intent {
            // The content id comes from the delivery's content, and scope is left null, so the
            // receiving screen gets no Scope value.
            return createIntent(delivery.content.id,
                delivery.id,
                name,
                null)
        }

        fun createRecordingIntent(recording: Recording, name: String?): Intent {
            // The recording's event id fills the delivery-id slot. For example, contentId "c1" and
            // eventId "e9" produce a content extra of "c1", a delivery-id extra of "e9" and scope
            // DVR.
            return createIntent(recording.contentId,
                recording.eventId,
                name,
                Scope.DVR)
        }

    }
}
