/*
 * Shows the extended-information screen for one piece of content and is the view side of
 * ExtendedInfoContract. onViewCreated builds an ExtendedInfoPresenter with its use cases, and the
 * presenter then calls back into the display, show and dialog methods here to fill the title,
 * details, buttons, recording, bookmark and purchase sections. onStart asks the presenter to load
 * the content id, delivery id and scope read from the fragment arguments, and onStop detaches the
 * presenter's network, handler, job and wishlist hooks again. The layout is reached through a
 * nullable binding that exists only between onCreateView and onDestroyView, so view calls made
 * outside that window do nothing. Downloads take a longer path: downloadDeliveries stores the
 * choices, then permissions, a country code and, for streams whose DRM is not CLEAR, device
 * provisioning are obtained before the presenter starts the download.
 */
package tv.mirada.iris.screens.extendedinfo

import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.core.math.MathUtils
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import java.util.Date
import java.util.Locale
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidcomponents.utility.OrientationMode
import tv.mirada.iris.android.androidcomponents.utility.ParentalControlUIHelper
import tv.mirada.iris.android.androidcomponents.utility.ParentalPopupListener
import tv.mirada.iris.android.androidcomponents.utility.PlaybackContinuityHelper
import tv.mirada.iris.android.androidcomponents.utility.ProvisioningHelper
import tv.mirada.iris.android.androidcomponents.utility.setOrientation
import tv.mirada.iris.android.androidcomponents.utility.setup
import tv.mirada.iris.android.androidcomponents.utility.showConfirmPopup
import tv.mirada.iris.android.androidcomponents.utility.showPopup
import tv.mirada.iris.android.androidcomponents.utility.showWarningPopup
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams
import tv.mirada.iris.android.androidinterface.model.DownloadInfo
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Genre
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.OfflinePlayable
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.SeriesBookmark
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.BookmarkRepository
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.PersonalRecommendationRepository
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.android.androidinterface.service.RecordingRepository
import tv.mirada.iris.android.androidinterface.service.VouchersRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.delivery.DeliveryOTTModule
import tv.mirada.iris.android.shared.delivery.ProductDelivery
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.android.televisa.databinding.ExtendedInfoViewLayoutBinding
import tv.mirada.iris.android.televisa.framescreens.view.MainFrameScreenFragment
import tv.mirada.iris.android.televisa.live.LiveTVFragment
import tv.mirada.iris.android.televisa.live.LiveTVFragment_Phone
import tv.mirada.iris.android.televisa.toolbar.ToolbarController
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.ToolbarAssembler
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.DeleteRecordingUseCase
import tv.mirada.iris.domain.GetContentAffinityUseCase
import tv.mirada.iris.domain.GetContentRecordingEventsUseCase
import tv.mirada.iris.domain.GetFullContentUseCase
import tv.mirada.iris.domain.GetRecordingBookmarkUseCase
import tv.mirada.iris.domain.GetSeriesBookmarkUseCase
import tv.mirada.iris.domain.GetSeriesEpisodesUseCase
import tv.mirada.iris.domain.GetSeriesInfoUseCase
import tv.mirada.iris.domain.GetUserContextUseCase
import tv.mirada.iris.domain.GetVODBookmarkUseCase
import tv.mirada.iris.domain.IsLiveChannelUseCase
import tv.mirada.iris.domain.ManageRecordingUseCase
import tv.mirada.iris.domain.PerformVodPurchaseUseCase
import tv.mirada.iris.domain.PersonalRatingUseCase
import tv.mirada.iris.domain.PurchasesPinRequiredUseCase
import tv.mirada.iris.domain.VouchersUseCase
import tv.mirada.iris.domain.playable.FindSupportedStreamCombinationUseCaseImpl
import tv.mirada.iris.domain.playable.GetMoreSuitablePlayableUseCaseImpl
import tv.mirada.iris.domain.playable.PlayableAvailabilityUseCaseImpl
import tv.mirada.iris.domain.playback.ProvisioningUseCase
import tv.mirada.iris.android.androidinterface.model.provisioning.DeviceProvisionError
import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.domain.recording.BuildRecordingOptionsUseCase
import tv.mirada.iris.domain.recording.CreateRecordingUseCase
import tv.mirada.iris.domain.recording.ProtectRecordingUseCase
import tv.mirada.iris.domain.recording.RecordingExpiredUseCase
import tv.mirada.iris.domain.wishlist.AddToWishlistUseCase
import tv.mirada.iris.domain.wishlist.HasWishlistActionPendingUseCase
import tv.mirada.iris.domain.wishlist.IsInWishlistUseCase
import tv.mirada.iris.domain.wishlist.RemoveFromWishlistUseCase
import tv.mirada.iris.screens.extendedinfo.likethis.LikeThisWireframe
import tv.mirada.iris.presenters.likethis.LikeThisPresenter
import tv.mirada.iris.screens.recordings.RecordingHelperView
import tv.mirada.iris.screens.settings.vouchers.VouchersDetailDialog
import tv.mirada.iris.uiframework.GetEventUseCase
import tv.mirada.iris.uiframework.GetPlayableUseCase
import tv.mirada.iris.uiframework.GetVODSUseCase
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.domain.InfoContent
import tv.mirada.iris.uiframework.domain.InfoEvent
import tv.mirada.iris.uiframework.domain.InfoProduct
import tv.mirada.iris.uiframework.domain.InfoSubscription
import tv.mirada.iris.uiframework.domain.Subscriptions
import tv.mirada.iris.uiframework.domain.VODS
import tv.mirada.iris.uiframework.domain.recordings.IconRecordingTable
import tv.mirada.iris.uiframework.permissions.IrisPermissionListener
import tv.mirada.iris.uiframework.permissions.IrisPermissions
import tv.mirada.iris.uiframework.permissions.location.IrisLocation
import tv.mirada.iris.uiframework.presenter.ExtendedInfoContract
import tv.mirada.iris.uiframework.presenter.ExtendedInfoPresenter
import tv.mirada.iris.uiframework.presenter.RecordingHelperPresenter
import tv.mirada.iris.uiframework.screen.view.ExtendedInfoMoreInfoView
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper
import tv.mirada.iris.uiframework.utils.asMiradaLifecycle
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.isLandscape
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.isVisibleOnScreen
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.utils.setupAudioIcon
import tv.mirada.iris.uiframework.utils.toPx
import unnamed.ActionCallbackWrapper
import unnamed.ActionListener
import unnamed.BadgeTextUpdater
import unnamed.BarClickListener
import unnamed.ChannelListClickListener
import unnamed.ClickActionListener
import unnamed.DefaultLifecycle
import unnamed.DeferredActionRunnable
import unnamed.FragmentRunnable
import unnamed.ProductChoiceCallback
import unnamed.RatingClickListener
import unnamed.SubscribeRentClickListener
import unnamed.SubscriptionRequiredRunnable
import unnamed.WatchClickListener

/**
 * Base screen for content details; it is open, and subclasses may pass another layout id, but the
 * layout must still bind to ExtendedInfoViewLayoutBinding because onCreateView binds whatever the
 * super call inflates to that class. It listens to scroll changes of its own view tree to fade the
 * toolbar, and to location and permission results to resume the download flow.
 */
open class ExtendedInfoFragment(contentLayoutId: Int) : Fragment(contentLayoutId), ExtendedInfoContract.View,
    ViewTreeObserver.OnScrollChangedListener, MiradaLifecycle,
    PlaybackContinuityHelper.OnExtendedInfoChangedListener, IrisLocation.IrisLocationListener,
    IrisPermissionListener {

    /**
     * No-argument constructor, used when the fragment is created without a layout id; it falls
     * back to the standard extended info layout.
     */
    constructor() : this(R.layout.extended_info_view_layout)

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Created in onViewCreated; its background alpha and title are driven by onScrollChanged
     * through updateToolbar.
     */
    var toolbarController: ToolbarController? = null

    /** Called when the screen closes, for the screen that opened it. */
    var dismissListener: (() -> Unit)? = null

    /** Called with this screen's request key and its arguments when the screen closes. */
    var fragmentResultListener: ((String, Bundle) -> Unit)? = null
    /**
     * Null until onViewCreated builds it, which is why every call on it uses a safe call; a new
     * instance replaces the old one each time the view is recreated.
     */
    var extendedInfoPresenter: ExtendedInfoPresenter? = null

    // Extra to store the content guid on the arguments
    var arg_content_extra_guid: String? = null

    // Extra to store the delivery guid on the arguments
    var arg_delivery_extra_guid: String? = null

    // Extra to store the contract scope on the arguments
    var arg_scope_extra_guid: ExtendedInfoContract.Scope? = null

    // Object to handle the logic related to recordings
    lateinit var recordingHelperView: RecordingHelperView
    /**
     * Assigned in showDeliveryToDownloadDialog once the permissions check passes;
     * prepareProvisioningDownload reads it for any stream whose DRM is not CLEAR, so that method
     * must not run before the dialog flow has created it or lateinit access throws.
     */
    lateinit var provisioningUseCase: ProvisioningUseCase
    /**
     * Resolved on first use, then shared by the download flow, onLocationReceived, onLocationError
     * and onDestroyView.
     */
    val locationManager: IrisLocation by lazy { IrisLocation.getInstance() }
    /**
     * Set together with lastInfoToDownload by downloadDeliveries and read when
     * showDeliveryToDownloadDialog reaches a non-empty country code; if that point is reached
     * before downloadDeliveries ever ran, the lateinit access throws.
     */
    lateinit var lastDeliveriesToDownload: List<ProductDelivery>
    lateinit var lastInfoToDownload: InfoContent
    /**
     * Main-thread handler for the location timeout; it is cleared with
     * removeCallbacksAndMessages(null), which drops every callback posted on it, not just the
     * timeout.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the last timeout posted while waiting for a country code; onDestroyView only clears
     * the handler when this has been set.
     */
    var locationTimeoutRunnable: Runnable? = null
    /**
     * Bound in onCreateView and set back to null in onDestroyView, so every view method here
     * reaches the layout through a safe call and silently skips its work outside that window.
     */
    private var binding: ExtendedInfoViewLayoutBinding? = null
    val permissionManager: IrisPermissions by lazy { IrisPermissions.getInstance() }

    /**
     * Wires the screen: builds every use case and the presenter, reads the target ids from the
     * arguments and puts the screen into its loading state. It runs after onCreateView, so the
     * binding already exists here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The recording helper view is created before its presenter below, because
        // RecordingHelperPresenter takes it as its view; on an error it asks the screen presenter
        // to reload.
        recordingHelperView = RecordingHelperView(this)
        recordingHelperView.onErrorAction = { extendedInfoPresenter?.reload() }

        // The presenter receives the view lifecycle scope, so coroutines it launches on that scope
        // end when the view is destroyed rather than when the fragment is.
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        val wireframe = ExtendedInfoWireframe(this)
        val executor = Assemblers.miradaExecutor
        // The !! assertions and the later casts to repository types need AndroidIrisInterface to
        // be set up with these services; a missing service throws a NullPointerException and a
        // service of another type a ClassCastException while the view is being created.
        val getFullContentUseCase =
            GetFullContentUseCase(AndroidIrisInterface.contentService!!, AndroidIrisInterface.userService!!)
        val getEventUseCase = GetEventUseCase()

        // Generate GetContentRecordingEventsUseCase in order to fulfill GetGlobalRecordingInfoUseCase
        val getContentRecordingEventsUseCase =
            GetContentRecordingEventsUseCase(AndroidIrisInterface.recordingService as RecordingRepository)

        // Generate GetPlayableUseCase in order to fulfill GetVODSUseCase
        val availabilityUseCaseImpl = PlayableAvailabilityUseCaseImpl(FindSupportedStreamCombinationUseCaseImpl())
        // Playable lookup that uses the availability check above; it is passed only into
        // GetVODSUseCase.
        val getPlayableUseCase = GetPlayableUseCase(availabilityUseCaseImpl)
        // Purchase repository shared by GetVODSUseCase; the user-context use case on the next line
        // casts the same service again.
        val purchaseRepository = AndroidIrisInterface.purchaseService as PurchaseRepository
        val getUserContextUseCase =
            GetUserContextUseCase(AndroidIrisInterface.purchaseService as PurchaseRepository)
        val getVODSUseCase = GetVODSUseCase(getPlayableUseCase, purchaseRepository, getUserContextUseCase)
        val bookmarkRepository = AndroidIrisInterface.bookmarkService as BookmarkRepository
        val getVODBookmarkUseCase = GetVODBookmarkUseCase(bookmarkRepository)
        val getRecordingBookmarkUseCase = GetRecordingBookmarkUseCase(bookmarkRepository)
        val getSeriesBookmarkUseCase = GetSeriesBookmarkUseCase(bookmarkRepository)
        val getSeriesInfoUseCase = GetSeriesInfoUseCase(AndroidIrisInterface.contentService)
        // Needs both the content and user services; both are asserted non-null like the
        // full-content use case.
        val getSeriesEpisodesUseCase =
            GetSeriesEpisodesUseCase(AndroidIrisInterface.contentService!!, AndroidIrisInterface.userService!!)
        val performVodPurchaseUseCase =
            PerformVodPurchaseUseCase(AndroidIrisInterface.purchaseService as PurchaseRepository,
                PurchasesPinRequiredUseCase(UseCaseAssembler.activeProfileUseCase()))
        val getUserFeaturesUseCase = UseCaseAssembler.getUserFeaturesUseCase()
        val getRemoteControlUseCase = UseCaseAssembler.getRemoteControlUseCase()
        val selectDeliveryToBeShownUseCase = UseCaseAssembler.getSelectDeliveryToBeShownUseCase()
        val deliveryAvailableForOTTUseCase = UseCaseAssembler.getDeliveryAvailableForOTTUseCase()
        val getMoreSuitablePlayableUseCase = GetMoreSuitablePlayableUseCaseImpl()
        val recordingExecutor = Assemblers.miradaExecutor
        // Recording use cases are grouped here only to build the RecordingHelperPresenter below,
        // which owns the recording actions shown on this screen.
        val manageRecordingUseCase = ManageRecordingUseCase(
            AndroidIrisInterface.recordingService as RecordingRepository,
            AndroidIrisInterface.deviceRepository as DeviceRepository
        )
        val deviceRepository = AndroidIrisInterface.deviceRepository as DeviceRepository
        val recordingRepository = AndroidIrisInterface.recordingService as RecordingRepository
        val createRecordingUseCase = CreateRecordingUseCase(
            recordingRepository, UseCaseAssembler.getCanRecordUseCase(),
            AndroidIrisInterface.deviceRepository as DeviceRepository
        )
        val deleteRecordingUseCase =
            DeleteRecordingUseCase(AndroidIrisInterface.recordingService as RecordingRepository)
        val canRecordUseCase = UseCaseAssembler.getCanRecordUseCase()
        val protectRecordingUseCase =
            ProtectRecordingUseCase(AndroidIrisInterface.recordingService as RecordingRepository)
        val buildRecordingOptionsUseCase =
            BuildRecordingOptionsUseCase(AndroidIrisInterface.deviceRepository as DeviceRepository)
        // Recording helper presenter built from recordingHelperView and the recording use cases
        // above; it is handed to the screen presenter as one of its constructor arguments.
        val recordingHelperPresenter = RecordingHelperPresenter(
            recordingHelperView, recordingExecutor,
            manageRecordingUseCase, deviceRepository, createRecordingUseCase,
            deleteRecordingUseCase, canRecordUseCase, protectRecordingUseCase,
            buildRecordingOptionsUseCase
        )
        val getVouchersUseCase = VouchersUseCase(
            AndroidIrisInterface.vouchersService as VouchersRepository,
            AndroidIrisInterface.userService
        )

        // The download manager must already be assembled; a null value fails here with a
        // NullPointerException.
        val downloadManager = Assemblers.downloadManager!!
        val parentalControl = AndroidIrisInterface.parentalControl
        val getActiveProfileUseCase = UseCaseAssembler.activeProfileUseCase()
        val wishlistService = AndroidIrisInterface.wishlistService
        val isInWishlistUseCase = IsInWishlistUseCase(wishlistService)
        val addToWishlistUseCase = AddToWishlistUseCase(wishlistService)
        val removeFromWishlistUseCase = RemoveFromWishlistUseCase(wishlistService)
        val hasWishlistActionPendingUseCase = HasWishlistActionPendingUseCase(wishlistService)
        // Two single-service listener registrations, one per service name; onStop later removes
        // the presenter from the wishlist registration.
        val wishlistListenerRegistrationUseCase = UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("WishlistService")
        val profileListenerRegistrationUseCase = UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("ProfileService")
        // Download capability is read once per view creation and passed as a fixed Boolean, so a
        // change while the screen is open is not seen until the view is rebuilt.
        val isDownloadCapable = CapabilityDecisions.getInstance().isDownloadCapable()
        val recordingExpiredUseCase = RecordingExpiredUseCase(Assemblers.systemCurrentTime)
        val extendedInfoConfigUseCase = UseCaseAssembler.getExtendedInfoConfigUseCase()
        val getLiveChannelsUseCase = UseCaseAssembler.getLiveChannelsUseCase()
        val isLiveChannelUseCase = IsLiveChannelUseCase(getLiveChannelsUseCase)
        val networkMonitor = Assemblers.getNetworkMonitor()
        val getAffinityUseCase = GetContentAffinityUseCase(AndroidIrisInterface.personalRecommendationService as PersonalRecommendationRepository)
        val personalRatingUseCase = PersonalRatingUseCase(AndroidIrisInterface.personalRecommendationService as PersonalRecommendationRepository)
        // The argument order must match the ExtendedInfoPresenter constructor; the fragment itself
        // is passed first as the contract view.
        extendedInfoPresenter = ExtendedInfoPresenter(
            this, lifecycleScope, wireframe, executor,
            getFullContentUseCase, getEventUseCase, getContentRecordingEventsUseCase, getVODSUseCase,
            getVODBookmarkUseCase, getRecordingBookmarkUseCase, getSeriesBookmarkUseCase, getSeriesInfoUseCase,
            getSeriesEpisodesUseCase, performVodPurchaseUseCase, getUserFeaturesUseCase, getRemoteControlUseCase, selectDeliveryToBeShownUseCase,
            deliveryAvailableForOTTUseCase, getMoreSuitablePlayableUseCase, recordingHelperPresenter, getVouchersUseCase,
            downloadManager, parentalControl, getActiveProfileUseCase,
            isInWishlistUseCase, addToWishlistUseCase, removeFromWishlistUseCase, hasWishlistActionPendingUseCase, wishlistListenerRegistrationUseCase, profileListenerRegistrationUseCase, isDownloadCapable,
            recordingExpiredUseCase, extendedInfoConfigUseCase, isLiveChannelUseCase, networkMonitor,
            getAffinityUseCase, personalRatingUseCase)

        // Retrieve content and scope
        arg_content_extra_guid = arguments?.getString("EXTENDED_INFO_CONTENT_EXTRA")
        // Ids come from the arguments each time the view is created, so ids written back by
        // updateDelivery survive a view rebuild.
        arg_delivery_extra_guid = arguments?.getString("EXTENDED_INFO_DELIVERY_ID_EXTRA")
        // The safe cast leaves the scope null when the argument is missing or holds another type;
        // the null is passed on to the presenter as is.
        arg_scope_extra_guid = arguments?.getSerializable("EXTENDED_INFO_SCOPE_EXTRA") as? ExtendedInfoContract.Scope

        // Set the header (toolbar) and configure its background
        toolbarController = ToolbarAssembler.createToolbarController(this)
        // The toolbar background style depends on whether the device is a tablet.
        toolbarController?.setupBackground(isTablet())

        // Start in loading state
        showLoading(true)

        // Icon for recordings info tables
        binding?.moreInfoView?.getElementsRecordingIconUseCase = UseCaseAssembler.getElementsRecordingIconUseCase()
    }

    /**
     * Asks for the parental PIN; a successful unlock calls onParentalUnlocked, which does nothing
     * in this class unless a subclass overrides it. Without a context no popup is shown.
     */
    final override fun requestParentalControl() {
        context?.let { ParentalControlUIHelper.showParentalPopup(it, ParentalPopupListener({ onParentalUnlocked() }, null, null)) }
    }

    /**
     * Only a status of 1 re-enters the download dialog flow; any other status leaves the pending
     * download untouched.
     */
    final override fun onPermissionResult(status: Int) {
        if (status == 1)
            showDeliveryToDownloadDialog()
    }

    /**
     * Only a status of 1 makes the location manager re-check the location settings.
     */
    final override fun onLocationSettingsResult(status: Int) {
        if (status == 1) {
            locationManager.checkLocationSettings(requireContext())
        }
    }

    /**
     * Fades the toolbar in as the content scrolls. In portrait the alpha is (scrollY − 52dp) /
     * 64dp clamped to 0..1: at 52dp or less it is 0, at 84dp it is 0.5 and from 116dp on it is 1.
     * Calls while the fragment is not resumed or not visible are ignored.
     */
    override fun onScrollChanged() {
        if (isResumed && isVisible) {
            // Landscape always uses a fully opaque toolbar, whatever the scroll position.
            if (isLandscape())
                updateToolbar(1F)
            else binding?.scrollView?.let { scrollView ->
                val offset = scrollView.scrollY.toFloat() - 52.dpToPx(resources)
                // MathUtils.clamp keeps the alpha inside 0..1 for negative and large offsets.
                updateToolbar(MathUtils.clamp(offset / 64.dpToPx(resources), 0.0f, 1.0f))
            }
        }
    }

    /**
     * Locks the orientation according to device type, lets the Fragment base class inflate the
     * layout given to the constructor and binds it before onViewCreated runs.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Current orientation
        setOrientation(activity, OrientationMode.DEVICE_TYPE)

        // If the base class inflates nothing, null is returned and the binding stays null, so all
        // later view calls do nothing.
        return (super.onCreateView(inflater, container, savedInstanceState) ?: return null).apply {
            binding = ExtendedInfoViewLayoutBinding.bind(this)
        }
    }

    /**
     * Notifies both listeners only once the fragment itself is destroyed, not when just its view
     * is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The dismiss callback runs before the result callback.
        dismissListener?.invoke()
        // The result is keyed "ExtendedInfo" and carries the current arguments, including any ids
        // updateDelivery wrote back; an empty Bundle is sent when there are no arguments.
        fragmentResultListener?.invoke("ExtendedInfo", arguments ?: Bundle())
    }

    /**
     * Stops location updates and the pending timeout before the view goes away, so no location
     * callback or timeout reaches a screen without a binding.
     */
    override fun onDestroyView() {
        // Stops location listening before the binding is dropped, since a late onLocationReceived
        // would re-run the download flow against a destroyed view.
        locationManager.stopListening(this)

        // Pending location timeout is cancelled
        if (locationTimeoutRunnable != null) {
            // This clears every message on the shared handler, including any not tied to the
            // location timeout.
            handler.removeCallbacksAndMessages(null)
        }

        // Binding needs to be nulled to free memory
        binding = null
        // Called last, after the listeners and binding are released.
        super.onDestroyView()
    }

    /**
     * Registers for scroll changes, starts loading and subscribes to permission results. Each
     * start loads again from the stored ids, so returning to the screen refreshes it.
     */
    final override fun onStart() {
        super.onStart()

        // The listener is added to the current view tree and removed in onStop; without the
        // removal a stopped screen would keep fading the toolbar.
        view?.viewTreeObserver?.addOnScrollChangedListener(this)

        // Retrieve new content or guid even if the same fragment instance is reused
        extendedInfoPresenter?.load(arg_content_extra_guid, arg_delivery_extra_guid, arg_scope_extra_guid)

        // Permission results reach onPermissionResult only while the screen is started.
        permissionManager.addListener(this)
    }

    /**
     * Undoes what onStart and the presenter set up, so a stopped screen receives no network,
     * wishlist or scroll events.
     */
    override fun onStop() {
        super.onStop()
        // Nothing to detach when the presenter was never created.
        extendedInfoPresenter?.let { presenter ->
            val connectivityPresenter = presenter.connectivityAwarePresenter
            // The connectivity-aware presenter is removed from the monitor it was registered with.
            connectivityPresenter.networkMonitor.removeListener(connectivityPresenter)
            // Pending presenter callbacks are dropped so none of them runs against a stopped
            // screen.
            presenter.handler.removeCallbacksAndMessages(null)
            // Running presenter jobs are cancelled; the next onStart loads again through load.
            presenter.cancelJobs()
            presenter.wishlistListenerRegistration.removeListener(presenter)
            // Cleared so the presenter knows it has to set itself up again on the next load.
            presenter.isStarted = false
        }

        // Mirrors the addListener in onStart.
        permissionManager.removeListener(this)
        view?.viewTreeObserver?.removeOnScrollChangedListener(this)
    }

    /**
     * Walks the download preconditions in order and returns early whenever one is missing: app
     * permissions, then location permission, then a country code. Each missing step is completed
     * asynchronously and this method is called again from onPermissionResult or
     * onLocationReceived.
     */
    fun showDeliveryToDownloadDialog() {
        // Without the permissions they are requested; a granted result comes back through
        // onPermissionResult, which calls this method again.
        if (!permissionManager.hasPermissions()) {
            permissionManager.requestPermissions()
            return
        }

        // Start the provisioning use case
        val provisioningHelper = ProvisioningHelper(ApplicationActivity.applicationAssembler.handler, this)
        // A fresh provisioning use case is created on every pass, before the location check, so
        // prepareProvisioningDownload always finds one once a download has started.
        provisioningUseCase = ProvisioningUseCase(
            ApplicationActivity.applicationAssembler.executor,
            provisioningHelper
        )

        // Checks if has location
        if (!locationManager.hasLocationPermission()) {
            // Requests location permission and stops here; the flow resumes only through a later
            // call to this method.
            locationManager.requestLocationPermission(requireContext())
            return
        }

        // An empty country code means no location has been resolved yet.
        val countryCode = locationManager.getCountryCode()
        // Country known: the user picks one of the stored deliveries and then confirms the
        // download.
        if (countryCode.isNotEmpty()) {
            // Reads the values stored by downloadDeliveries; both must have been set before this
            // point.
            val deliveries = lastDeliveriesToDownload
            val info = lastInfoToDownload
            // Copies the deliveries into a new ArrayList for the selection dialog; the callback
            // runs once for the delivery the user picks.
            DeliveryHelper.showSelectionDialog(requireContext(), ArrayList(deliveries), R.string.watch_selection_dialog) { delivery: ProductDelivery ->
                val playable = DeliveryOTTModule.getPlaybackDelivery(delivery.contentDelivery, null, false)
                val contentDelivery = delivery.contentDelivery
                // Only an online playable with a content delivery can be downloaded; a null
                // playable, a missing content delivery or an OfflinePlayable ends in the
                // not-downloadable message.
                if (contentDelivery != null && playable != null && playable !is OfflinePlayable) {
                    val contentTitle = CoreDeliveryHelper.getContentTitle(contentDelivery.content, context)
                    // Confirming passes the chosen delivery, its playable, the stored info and the
                    // resolved country code to the presenter.
                    showDialog(
                        getString(R.string.dnp_popup_title_confirm_download),
                        getString(R.string.dnp_popup_desc_confirm_download, contentTitle),
                        R.string.dnp_label_btn_start_download,
                        { extendedInfoPresenter?.startDownload(contentDelivery, playable, info, countryCode) },
                        R.string.GENERIC_CANCEL
                    )
                } else {
                    // Posted through the view lifecycle, like the other download messages.
                    showDeliveryNotDownloadable()
                }
            }
        } else {
            // No country yet, so wait for the location service for a while
            showLoading(false)
            // Waits for a country code: onLocationReceived re-enters this method, and the timeout
            // posted below covers the case where no location arrives.
            locationManager.startListening(this)
            // The timeout runnable is kept in locationTimeoutRunnable so onDestroyView knows a
            // timeout may still be pending.
            val runnable = BadgeTextUpdater(this, countryCode, 8)
            locationTimeoutRunnable = runnable
            // The timeout fires 5000 ms after listening starts unless onLocationReceived,
            // onLocationError or onDestroyView clears the handler first.
            handler.postDelayed(runnable, 5000L)
        }
    }

    /**
     * Stops listening and cancels the timeout, then re-runs the whole download flow; the country
     * code is read again from the location manager, not taken from the parameter.
     */
    final override fun onLocationReceived(countryCode: String) {
        locationManager.stopListening(this)
        handler.removeCallbacksAndMessages(null)
        showDeliveryToDownloadDialog()
    }

    /**
     * A location error ends the wait only when the network is disconnected; otherwise listening
     * and the timeout stay active. Without a presenter the error is ignored.
     */
    override fun onLocationError() {
        val presenter = extendedInfoPresenter
        // Both stop steps below must run before the error dialog, so no further location callback
        // can restart the flow.
        if (presenter != null && !presenter.connectivityAwarePresenter.networkMonitor.isConnected()) {
            locationManager.stopListening(this)
            handler.removeCallbacksAndMessages(null)
            showDownloadError()
        }
    }

    /**
     * Collects what a download needs and hands it to block: a token, the preferred video quality,
     * the stream format and the DRM. Clear streams need no provisioning; other DRMs are
     * provisioned first, and any failure shows the download error.
     */
    final override fun prepareProvisioningDownload(
        playable: Playable,
        block: (token: String, videoQuality: String, videoFormat: String, drm: Playable.DRM) -> Unit
    ) {
        // The quality comes from the shared preferences cache and defaults to "HIGHEST" when
        // nothing is stored; the !! assumes the cache returns that default rather than null.
        val videoQuality = Assemblers.memoryCachedPreferencesManager
            .getString("dnpSharedPreferences", "defaultVideoQualityPreference", "HIGHEST")!!

        // Check if there is a supported stream combination to be played on the current device
        val streamCombination = FindSupportedStreamCombinationUseCaseImpl().findSupportedStreamCombination(playable)

        // No supported stream combination means the device cannot play the content, so the
        // download is not attempted.
        if (streamCombination != null) {
            val drm = streamCombination.drm
            // A CLEAR stream needs no device token, so block gets an empty token string.
            if (drm == Playable.DRM.CLEAR) {
                // Everything prepared for start to download
                block.invoke("", videoQuality, streamCombination.format.toString(), drm)
            } else {
                // The provisioning use case created in showDeliveryToDownloadDialog is required
                // here; missing provisioning data is passed as an empty string.
                provisioningUseCase.startProvisioning(
                    playable.provisioningData ?: "",
                    object : ProvisioningUseCase.ProvisioningUseCaseListener {
                        // On success the hardware id is passed to block as its token, with the
                        // same quality, format and DRM the clear path would use.
                        override fun onProvisioningComplete(hardwareId: String) =
                            block.invoke(hardwareId, videoQuality, streamCombination.format.toString(), streamCombination.drm)

                        // Error and abort both end in the same download error message.
                        override fun onProvisioningError(provisionError: DeviceProvisionError) = showDownloadError()

                        override fun onProvisioningAborted(provisionError: DeviceProvisionError) = showDownloadError()
                    },
                    playable, false
                )
            }
        } else {
            // Reached when FindSupportedStreamCombinationUseCaseImpl finds no combination for the
            // playable.
            showDownloadError()
        }
    }

    /**
     * Nothing is shown when a download finishes; progress is followed through
     * onDownloadStateChanged.
     */
    final override fun onDownloadFinished() = Unit

    /**
     * Fills the details row, description and crew and cast blocks from the content. The delivery
     * is optional: without it only the content fields are bound.
     */
    final override fun displayDetails(content: Content, genres: List<String>, delivery: ContentDelivery?) {
        binding?.let { binding ->
            // Details row view with audio languages and genres chain
            binding.detailsView.run {
                // The audio icon is set up even when delivery is null.
                setupAudioIcon(audioIcon, delivery)
                if (delivery != null) {
                    // Delivery data is bound only when a delivery exists; the content duration
                    // goes with it.
                    bindDelivery(delivery, content.duration)
                }
                // Content and genres are bound after the delivery, with or without one.
                bindContent(content, genres)
            }

            // Description view
            binding.descriptionText.run {
                // Each bind collapses the description again, so a previously expanded description
                // starts collapsed for new content.
                text = content.description
                // Applies the line limit and the fade described on collapseDescription.
                collapseDescription()
                // The click listener lets the user toggle the description; the number passed is
                // given as is.
                setOnClickListener(ChannelListClickListener(binding, this@ExtendedInfoFragment, 6))
            }

            // Crew and cast lists
            binding.moreInfoView.run {
                // One limit, computed from the five crew lists together, applies to each of them;
                // the cast uses its own cap below.
                val limit = calculateItemLimit(
                    content.presenters, content.creators, content.directors, content.writers, content.producers
                )

                // The crew divider is shown while any crew list is visible
                fun updateCrewDivider() {
                    // Each text view is checked after it is filled, so the divider ends visible if
                    // at least one crew list has text.
                    crewDivider?.setVisible(
                        presenterTextView.visibility == View.VISIBLE
                                || creatorsTextView.visibility == View.VISIBLE
                                || directorsTextView.visibility == View.VISIBLE
                                || writersTextView.visibility == View.VISIBLE
                                || producersTextView.visibility == View.VISIBLE
                    )
                }

                // A null or empty list leaves the text empty, and the blank check on the next line
                // hides both the list and its title.
                presenterTextView.text = content.presenters?.take(limit)?.joinToString(separator)
                presenterTextView.setVisible(!presenterTextView.text.isNullOrBlank())
                presenterTitle.setVisible(presenterTextView.visibility == View.VISIBLE)
                // Called after each list so the divider follows the lists filled so far.
                updateCrewDivider()

                creatorsTextView.text = content.creators?.take(limit)?.joinToString(separator)
                creatorsTextView.setVisible(!creatorsTextView.text.isNullOrBlank())
                creatorTitle.setVisible(creatorsTextView.visibility == View.VISIBLE)
                updateCrewDivider()

                directorsTextView.text = content.directors?.take(limit)?.joinToString(separator)
                directorsTextView.setVisible(!directorsTextView.text.isNullOrBlank())
                directorTitle.setVisible(directorsTextView.visibility == View.VISIBLE)
                updateCrewDivider()

                writersTextView.text = content.writers?.take(limit)?.joinToString(separator)
                writersTextView.setVisible(!writersTextView.text.isNullOrBlank())
                writersTitle.setVisible(writersTextView.visibility == View.VISIBLE)
                updateCrewDivider()

                producersTextView.text = content.producers?.take(limit)?.joinToString(separator)
                producersTextView.setVisible(!producersTextView.text.isNullOrBlank())
                producerTitle.setVisible(producersTextView.visibility == View.VISIBLE)
                updateCrewDivider()

                // Cast is limited to ten actors
                actorsTextView.text = content.actors?.take(10)?.joinToString(separator)
                // A cast of, say, 14 names shows only the first 10.
                actorsTextView.setVisible(!actorsTextView.text.isNullOrBlank())
                actorsTitle.setVisible(actorsTextView.visibility == View.VISIBLE)
                actorsDivider?.setVisible(actorsTextView.visibility == View.VISIBLE)

                // Lets the more-info view decide whether it is empty after all lists are set.
                updateEmptyInfoVisibility()

                // Initializes with the actual delivery and translated according the locale
                displayLanguages(delivery, Locale(resources.getString(R.string.locale)))
            }
        }
    }

    final override fun onDownloadStateChanged() {
        // Posted to the UI thread because the download state can change off the main thread;
        // nothing runs once the fragment has no activity.
        activity?.runOnUiThread(FragmentRunnable(this, 1))
    }

    /**
     * Offers a subscription when the content's package is not subscribed; the confirm button asks
     * the presenter to subscribe for the download.
     */
    final override fun showSubscribeDialogToDownload(content: Content) {
        // Dialog used with content as title of it
        CoreDeliveryHelper.getContentTitle(content, context).also {
            showDialog(
                getString(R.string.title_subscribe_download_dialog),
                getString(R.string.dnp_popup_desc_package_not_subscribed, it),
                R.string.button_subscribe_download_dialog, { extendedInfoPresenter?.subscribeToDownload() },
                R.string.GENERIC_CANCEL
            )
        }
    }

    /**
     * Builds its own dialog from a custom layout, with subscribe, rent and cancel buttons; each
     * required child view is looked up and a missing one throws through missingView.
     */
    final override fun showSubscribeOrRentDialog(content: Content) {
        // Text description already formatted with the package name
        val message = getString(
            R.string.dnp_popup_desc_subscribe_or_rent,
            CoreDeliveryHelper.getContentTitle(content, context)
        )
        // Inflated without a parent, so the dialog provides the layout parameters.
        val view = LayoutInflater.from(context).inflate(R.layout.subs_or_rent_to_download_dialog, null, false)
        // Missing views fail here with their resource name, before any dialog is shown.
        val cancelButton = ViewBindings.findChildViewById<Button>(view, R.id.cancelButton)
            ?: throw missingView(view, R.id.cancelButton)
        val rentButton = ViewBindings.findChildViewById<Button>(view, R.id.rentButton)
            ?: throw missingView(view, R.id.rentButton)
        val subscribeButton = ViewBindings.findChildViewById<Button>(view, R.id.subscribeButton)
            ?: throw missingView(view, R.id.subscribeButton)
        val textViewMessage = ViewBindings.findChildViewById<TextView>(view, R.id.textViewMessage)
            ?: throw missingView(view, R.id.textViewMessage)
        ViewBindings.findChildViewById<TextView>(view, R.id.titleSubsRentDownDialog)
            ?: throw missingView(view, R.id.titleSubsRentDownDialog)

        // The dialog can be cancelled with back or outside taps.
        val dialog = AlertDialog.Builder(requireContext()).apply {
            setView(view)
            setCancelable(true)
        }.create()
        // The shared setup extension is applied before the dialog is shown.
        dialog.setup()

        // Shown before the message and listeners are set; they apply to the visible dialog.
        dialog.show()

        // Fills in the formatted message after the dialog is shown.
        textViewMessage.text = message

        // Set listeners for buttons
        subscribeButton.setOnClickListener(SubscribeRentClickListener(dialog, this, 0))
        // Subscribe and rent share one listener type, told apart by the number passed; both get
        // the dialog so it can be closed.
        rentButton.setOnClickListener(SubscribeRentClickListener(dialog, this, 1))
        // Cancel uses a separate listener that also receives the dialog.
        cancelButton.setOnClickListener(BarClickListener(dialog, 7))
    }

    /**
     * Same dialog pattern as the subscribe case, but confirming asks the presenter to rent for the
     * download.
     */
    final override fun showRentDialogToDownload(content: Content) {
        // Dialog used with content as title of it
        CoreDeliveryHelper.getContentTitle(content, context).also {
            showDialog(
                getString(R.string.title_rent_download_dialog),
                getString(R.string.dnp_popup_desc_content_not_rented, it),
                R.string.dnp_label_btn_rent, { extendedInfoPresenter?.rentToDownload() },
                R.string.GENERIC_CANCEL
            )
        }
    }

    /**
     * The limit total is placed into the message before the content title, in that order.
     */
    final override fun showStandaloneDownloadLimitReached(content: Content, total: Short) {
        // Dialog used with content as title of it
        CoreDeliveryHelper.getContentTitle(content, context).also {
            showDialog(
                getString(R.string.dnp_popup_title_standalone_download_limit_reached),
                getString(R.string.dnp_popup_desc_standalone_download_limit_reached, total, it)
            )
        }
    }

    final override fun showDeviceDownloadLimitReached(content: Content, total: Short) {
        // Dialog used with content as title of it
        CoreDeliveryHelper.getContentTitle(content, context).also {
            showDialog(
                getString(R.string.dnp_popup_title_device_download_limit_reached),
                getString(R.string.dnp_popup_desc_device_download_limit_reached, total, it)
            )
        }
    }

    final override fun showSeriesDownloadLimitReached(content: Content, total: Short) {
        // Dialog used with content as title of it
        CoreDeliveryHelper.getContentTitle(content, context).also {
            showDialog(
                getString(R.string.dnp_popup_title_serie_download_limit_reached),
                getString(R.string.dnp_popup_desc_serie_download_limit_reached, total, it)
            )
        }
    }

    final override fun showAssetDownloadLimitReached(content: Content) {
        // Dialog used with content as title of it
        CoreDeliveryHelper.getContentTitle(content, context).also {
            showDialog(
                getString(R.string.dnp_popup_title_asset_download_limit_reached),
                getString(R.string.dnp_popup_desc_asset_download_limit_reached, it)
            )
        }
    }

    /**
     * Confirming runs the caller's confirm action, while the negative button asks the presenter to
     * cancel the download, so both choices are handled.
     */
    final override fun showDialogDownloadLimitAlmostReached(content: Content, confirm: () -> Unit) {
        // Dialog used with content as title of it
        CoreDeliveryHelper.getContentTitle(content, context).also {
            showDialog(
                getString(R.string.dnp_popup_title_download_limit_almost_reached),
                getString(R.string.dnp_popup_desc_download_limit_almost_reached, it),
                R.string.dnp_label_btn_start_download, confirm, R.string.GENERIC_CANCEL,
                { extendedInfoPresenter?.cancelDownload() }
            )
        }
    }

    /**
     * Used when a download failed; the confirm action restarts it.
     */
    final override fun showRetryDownloadDialog(confirm: () -> Unit) {
        // Dialog used to confirm if a failed download wants to be restarted
        showDialog(
            getString(R.string.dnp_popup_title_retry_download),
            getString(R.string.dnp_popup_desc_retry_download), R.string.retry_key,
            confirm, R.string.GENERIC_CANCEL
        )
    }

    /**
     * Shows or hides the cancel-download button; while it is visible the presenter is asked for
     * progress, so downloadInfo must be non-null whenever visible is true or the !! throws.
     */
    final override fun showCancelDownloadButton(visible: Boolean, downloadInfo: DownloadInfo?, cancelAction: () -> Unit) {
        binding?.buttonsView?.cancelDownloadButton?.run {
            setVisible(visible)
            if (visibility == View.VISIBLE) {
                // The progress callback tells the presenter that progress changed, which updates
                // the screen through the presenter.
                extendedInfoPresenter?.getPercentDownloaded(downloadInfo!!) {
                    extendedInfoPresenter?.onDownloadProgressChanged()
                }
                // The listener is set only while the button is visible.
                setOnClickListener(ClickActionListener(15, cancelAction))
            }
        }
    }

    /**
     * Sets the listener even when the button is hidden, so a later show keeps the last action
     * given.
     */
    final override fun showRestartButton(visible: Boolean, restartAction: () -> Unit) {
        binding?.buttonsView?.restartButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(8, restartAction))
        }
    }

    /**
     * The label is updated even when visible is false, so a later show needs no new text.
     */
    final override fun displayAffinity(percentage: Int, visible: Boolean) {
        binding?.affinityTitleLayout?.run {
            root.setVisible(visible)
            affinityLabel.text = getString(R.string.EXTENDED_INFO_MATCH_LABEL, percentage)
        }
    }

    /**
     * Plain titles hide the series and episode titles; displayEpisodeTitle does the reverse.
     */
    final override fun displayTitle(content: Content) {
        binding?.titleLayout?.run {
            title.text = DeliveryHelper.getContentTitle(content, context)
            title.setVisible(true)
            seriesTitle.setVisible(false)
            episodeTitle.setVisible(false)
        }
    }

    /**
     * Episodes show the series title, which opens the series, and the episode subtitle, and hide
     * the plain title.
     */
    final override fun displayEpisodeTitle(content: Content, openSeriesAction: () -> Unit) {
        binding?.titleLayout?.run {
            // A null or empty series title becomes an empty text rather than null.
            seriesTitle.text = if (!content.seriesTitle.isNullOrEmpty()) content.seriesTitle else ""
            seriesTitle.setOnClickListener(ClickActionListener(5, openSeriesAction))

            episodeTitle.text = CoreDeliveryHelper.getEpisodeSubtitle(content, context)
            title.setVisible(false)
            seriesTitle.setVisible(true)
            episodeTitle.setVisible(true)
        }
    }

    override fun displayImages(images: Images?, genre: Genre?) {
    }

    /**
     * Shows the season and episode grid and routes episode taps to the presenter together with the
     * allDownloaded flag.
     */
    final override fun displaySeasons(series: Content, episodes: List<Any>, allDownloaded: Boolean, selectedSeason: Int) {
        binding?.let {
            it.episodesView.run {
                // An empty list hides the grid.
                setVisible(episodes.isNotEmpty())
                it.detailsView.updateSeasons(episodes)
                // Only Content items are passed to the grid; any other element type in episodes is
                // dropped.
                showSeries(series, episodes.filterIsInstance<Content>(), allDownloaded, selectedSeason)
                onEpisodeClicked = { episode -> extendedInfoPresenter?.onEpisodeClicked(episode, allDownloaded) }
            }
        }
    }

    /**
     * The listener is set regardless of visibility.
     */
    final override fun showDownloadButton(visible: Boolean, downloadAction: () -> Unit) {
        binding?.buttonsView?.downloadButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(0, downloadAction))
        }
    }

    /**
     * Shows currently showing events in the watch-now block; only InfoEvent items are kept, and
     * the VOD and subscription lists are left empty.
     */
    final override fun displayWatchNow(currentlyShowingEvents: List<Any>) {
        binding?.moreInfoView?.run {
            watchNowTitle.setText(R.string.extended_info_watch_now_label)
            // Elements that are not InfoEvent are dropped.
            displayOtherShowing(currentlyShowingEvents.filterIsInstance<InfoEvent>(), emptyList(), emptyList())
        }
    }

    /**
     * Merges live, future and other events into one list for the watch-now block.
     */
    final override fun displayEventOtherShowing(
        liveEvents: ArrayList<Any>,
        futureEvents: ArrayList<Any>,
        otherEvents: ArrayList<Any>
    ) {
        binding?.moreInfoView?.run {
            watchNowTitle.setText(R.string.extended_info_watch_now_label)
            // Order is live, then future, then other; events that have ended are dropped, so a
            // list of only ended events shows nothing.
            displayOtherShowing((liveEvents + futureEvents + otherEvents).filterIsInstance<InfoEvent>().filter { !it.event.isEnded() }, emptyList(), emptyList())
        }
    }

    /**
     * Hides both the title and the list; displayWatchNow sets the title again.
     */
    final override fun hideWatchNow() {
        binding?.moreInfoView?.run {
            watchNowTitle.setVisible(false)
            watchNowList.setVisible(false)
        }
    }

    /**
     * Fills the recordings block, where completed recordings take priority over scheduled ones;
     * the block is hidden when both lists are empty.
     */
    final override fun displayRecordingsInfo(
        scheduledRecordings: ArrayList<Any>,
        completedRecordings: ArrayList<Any>
    ) {
        // The date formatter is set before the block is filled so bound events are labelled with
        // the schedule label.
        binding?.deliveryInfoLayout?.recordingsView?.formatEventDate = { event: Event ->
            DeliveryHelper.getScheduleLabel(requireContext(), event)
        }

        // Inside this run, binding is the recordings view's own binding, not the fragment's.
        binding?.deliveryInfoLayout?.recordingsView?.run {
            // All four texts are cleared first so nothing from an earlier call stays behind.
            binding.let {
                // Cleanup
                it.recordingStatus.text = null
                it.recordingInfo.text = null
                it.recordingChannel.text = null
                it.recordingDate.text = null

                // Check if show completed or scheduled recording info. Completed is prioritised
                if (completedRecordings.isNotEmpty()) {
                    it.recordingStatus.text = resources.getText(R.string.extended_info_recorded_status)
                    // Only the last completed item is shown, and only when it is a Recording; its
                    // event and start date fill the block.
                    bindEvent((completedRecordings.lastOrNull() as? Recording)?.event)
                    (completedRecordings.lastOrNull() as? Recording)?.startDate?.let { date ->
                        // Recording start date with a given format
                        it.recordingDate.text = android.text.format.DateFormat.getMediumDateFormat(context).format(date)
                    }
                } else if (scheduledRecordings.isNotEmpty()) {
                    // The plural status text follows the number of scheduled recordings.
                    it.recordingStatus.text =
                        resources.getQuantityText(R.plurals.extended_info_recording_scheduled_label, scheduledRecordings.size)
                    // With a single recording its event is bound; with two or more, only the count
                    // is shown, e.g. 3 gives the info text for 3 scheduled recordings.
                    if (scheduledRecordings.size == 1) {
                        bindEvent((scheduledRecordings.lastOrNull() as? EventScheduledRecording)?.event)
                    } else {
                        // More than one, so display message including the number of them
                        it.recordingInfo.text = resources.getString(
                            R.string.extended_info_recording_info_scheduled,
                            scheduledRecordings.size
                        )
                    }
                }
                // Visibility is decided last, after the texts are set.
                setVisible(completedRecordings.isNotEmpty() || scheduledRecordings.isNotEmpty())
            }
        }
    }

    /**
     * Loading and content are exclusive: one is shown and the other hidden.
     */
    final override fun showLoading(isLoading: Boolean) {
        binding?.run {
            loadingView.setVisible(isLoading)
            container.setVisible(!isLoading)
        }
    }

    /**
     * The warning popup shows the code and message as given; the listener number is passed as is.
     */
    final override fun showContentExpiredWarning() {
        showPopup(
            requireActivity(), R.string.alert_dialog_warning_title,
            getString(R.string.iris_warning_content_expired_code), getString(R.string.iris_warning_content_expired),
            R.string.iris_dialog_ok, ActionListener(11), null, null
        )
    }

    /**
     * No completion action, so accepting only closes the dialog.
     */
    final override fun showTvodNotEnabled() {
        showErrorDialog(
            R.string.alert_dialog_warning_title, R.string.iris_error_tvod_purchases_not_enabled,
            R.string.iris_error_watch_not_rented_error_code, null
        )
    }

    /**
     * The listener takes the live flag as well as the action; the label switches between
     * watch-live and watch texts.
     */
    final override fun showWatchButton(visible: Boolean, isLive: Boolean, watchAction: () -> Unit) {
        binding?.buttonsView?.watchButton?.run {
            setVisible(visible)
            setOnClickListener(WatchClickListener(isLive, watchAction))
            // The text is set even when the button is hidden.
            setText(if (isLive) R.string.extended_info_watch_live_label else R.string.extended_info_watch_label)
        }
    }

    /**
     * Fills the event panel with a header, schedule text, progress for live events and catch-up
     * expiry for ended events; a null event hides the panel and returns.
     */
    final override fun displayEventInfo(event: Event?) {
        // Visibility is set first, so the null check below has already hidden the panel.
        binding?.deliveryInfoLayout?.eventView?.setVisible(event != null)
        if (event == null) {
            return
        }

        // Header depending on whether the event is past, future or live
        val eventTypeText = when {
            // Checked in this order: ended first, then future, then live or upcoming; an event
            // matching none gets no header.
            event.isEnded() -> getString(R.string.extendedinfo_past_event_header)
            event.isFuture() -> getString(R.string.extendedinfo_future_event_header)
            event.isLive() || event.isUpcoming() -> getString(R.string.extendedinfo_live_event_header)
            else -> null
        }

        // Remaining catch up time for past events
        val catchUpEndTime = event.catchUpEndTime
        // Only ended events with a catch-up end time show an expiry text; all others get an empty
        // string, which hides the label.
        val catchUpExpiresIn: String = if (event.isEnded() && catchUpEndTime != null) {
            DeliveryHelper.getExpiresInText(context, catchUpEndTime)
        } else {
            ""
        }

        // The schedule label is computed for every event.
        val info = DeliveryHelper.getScheduleLabel(context, event)

        // If the event is live then show its progress
        val progress = if (event.isLive()) event.getProgress() else null

        // The panel's own binding is used inside run.
        binding?.deliveryInfoLayout?.eventView?.run {
            val channelName = event.getChannel()?.name
            binding.header.text = eventTypeText
            binding.eventInfo.text = info
            val progressBar = binding.progress
            progressBar.setVisible(progress != null)
            val catchUpExpiration = binding.catchUpExpiration
            catchUpExpiration.text = catchUpExpiresIn
            catchUpExpiration.setVisible(catchUpExpiresIn.isNotEmpty())
            val playingChannelName = binding.playingChannelName
            val futureChannelName = binding.futureChannelName
            // A live event shows its progress and the playing channel name; all others show only
            // the future channel name.
            if (progress != null) {
                progressBar.setProgress(progress)
                playingChannelName.text = channelName
                playingChannelName.setVisible(true)
                futureChannelName.setVisible(false)
            } else {
                futureChannelName.text = channelName
                futureChannelName.setVisible(true)
                playingChannelName.setVisible(false)
            }
        }
    }

    /**
     * Shows a voucher detail dialog unless one tagged "vouchers-popup" is already found; the
     * dismiss action is handed to the dialog.
     */
    final override fun showGeneratedVoucherPopup(voucher: Voucher, dismissAction: () -> Unit) {
        // Will not show the popup if there is already one
        activity?.run {
            // An existing popup with the tag means a second one is not opened.
            if (parentFragmentManager.findFragmentByTag("vouchers-popup") != null) {
                return
            }

            // The dialog is given the voucher and dismiss action before it is shown on the
            // activity's fragment manager.
            VouchersDetailDialog().apply {
                this.voucher = voucher
                this.dismissAction = dismissAction
                show(this@run.supportFragmentManager, "vouchers-popup")
            }
        }
    }

    /**
     * The listener is set even while the button is hidden.
     */
    final override fun showSwitchButton(visible: Boolean, switchAction: () -> Unit) {
        binding?.buttonsView?.switchButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(18, switchAction))
        }
    }

    /**
     * Shows both rating buttons enabled; the icon matching the current rating is filled and the
     * other empty, and null leaves both empty.
     */
    final override fun setupUserRating(
        rating: PersonalRecommendationRepository.UserRating?,
        action: (PersonalRecommendationRepository.UserRating) -> Unit
    ) {
        binding?.buttonsView?.run {
            likeButton.apply {
                setVisible(true)
                isEnabled = true
                setOnClickListener(RatingClickListener(this, action, 0))
            }
            // LIKE fills only the like icon.
            likeIcon.setImageResource(
                if (rating == PersonalRecommendationRepository.UserRating.LIKE) R.drawable.ic_rating_like_filled
                else R.drawable.ic_rating_like_empty
            )

            dislikeButton.apply {
                setVisible(true)
                isEnabled = true
                setOnClickListener(RatingClickListener(this, action, 1))
            }
            dislikeIcon.setImageResource(
                if (rating == PersonalRecommendationRepository.UserRating.DISLIKE) R.drawable.ic_rating_dislike_filled
                else R.drawable.ic_rating_dislike_empty
            )
        }
    }

    /**
     * Catalog button; visibility and action are set together.
     */
    final override fun showCatalogButton(visible: Boolean, catalogAction: () -> Unit) {
        binding?.buttonsView?.catalogButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(4, catalogAction))
        }
    }

    /**
     * Posted through the view lifecycle so it runs only while a view exists.
     */
    final override fun showDeliveryNotDownloadable() {
        runOnViewLifecycle(FragmentRunnable(this, 2))
    }

    /**
     * Same lifecycle posting as the not-downloadable message.
     */
    final override fun showDownloadError() {
        runOnViewLifecycle(FragmentRunnable(this, 0))
    }

    /**
     * When failed is true the whole download title row and the failure icon and label are shown;
     * when false only the icon and label are hidden and the row keeps its current visibility.
     */
    final override fun showDownloadFailedStatus(failed: Boolean) {
        binding?.downloadTitleLayout?.run {
            if (failed)
                root.setVisible(failed)
            downloadFailedStatusIcon.setVisible(failed)
            downloadFailedStatusLabel.setVisible(failed)
            // Show the error label including the error code
            val errorCode = getString(R.string.iris_error_dnp_failed_download_code)
            // The label includes the error code string.
            downloadFailedStatusLabel.text = getString(R.string.dnp_label_error_failed_download, errorCode)
        }
    }

    /**
     * Same rule as the failed status: true shows the row, false hides only the expired icon and
     * label.
     */
    final override fun showDownloadExpiredStatus(expired: Boolean) {
        binding?.downloadTitleLayout?.run {
            if (expired)
                root.setVisible(expired)
            downloadExpiredStatusIcon.setVisible(expired)
            downloadExpiredStatusLabel.setVisible(expired)
        }
    }

    /**
     * Maps the purchase error to a message and an error code, reports the failure to the metrics
     * service, then shows an error dialog.
     */
    final override fun showPurchaseFailedDialog(
        delivery: VODProgramme, product: Product, error: PerformVodPurchaseUseCase.PurchaseError
    ) {
        var completion: (() -> Unit)? = null
        // Both network errors share the no-connection texts.
        val (message, errorCode) = when (error) {
            PerformVodPurchaseUseCase.PurchaseError.CONTENT_NOT_PURCHASABLE -> Pair(
                R.string.iris_warning_purchases_network_content_cant_buyed,
                R.string.iris_warning_purchases_network_content_cant_buyed_code
            )

            PerformVodPurchaseUseCase.PurchaseError.WRONG_PASSWORD -> Pair(
                R.string.iris_error_reintroduce_password, R.string.iris_error_reintroduce_password_code
            )

            PerformVodPurchaseUseCase.PurchaseError.ALREADY_PURCHASED -> Pair(
                R.string.iris_warning_common_already_purchased, R.string.iris_warning_common_already_purchased_code
            )

            PerformVodPurchaseUseCase.PurchaseError.NO_CONNECTION, PerformVodPurchaseUseCase.PurchaseError.NETWORK_ERROR -> Pair(
                R.string.iris_warning_common_without_connection, R.string.iris_warning_common_without_connection_code
            )

            PerformVodPurchaseUseCase.PurchaseError.INSUFFICIENT_CREDIT -> {
                // Only insufficient credit gets a completion, which opens the credits settings
                // when the dialog is accepted.
                completion = { Assemblers.navigationManager.showSettings(true, "creditsPreference") }
                Pair(
                    R.string.PURCHASES_INSUFFICIENT_CREDIT_ERROR, R.string.PURCHASES_INSUFFICIENT_CREDIT_ERROR_CODE_1473
                )
            }
        }

        // Track purchase event to inform on broadcast
        val info = MetrixServiceWrapper.createPurchaseEventInfo(delivery, product, null)
        getString(message)
        // The purchase reference sent to the metrics service is the text of the error code.
        info.purchaseReference = getString(errorCode)
        // The report is sent before the dialog is shown.
        MetrixServiceWrapper.getInstance().trackPurchase(info)

        // Generates and show dialog
        showErrorDialog(R.string.alert_dialog_error_title, message, errorCode, completion)
    }

    /**
     * Stores the shown delivery's ids in the fields and the arguments, so the next onStart load
     * and the result sent in onDestroy use the new delivery. A null delivery clears both ids.
     */
    final override fun updateDelivery(delivery: ContentDelivery?) {
        arg_delivery_extra_guid = delivery?.id
        arg_content_extra_guid = delivery?.content?.id
        // Without arguments only the fields are updated.
        arguments?.apply {
            putString("EXTENDED_INFO_CONTENT_EXTRA", arg_content_extra_guid)
            putString("EXTENDED_INFO_DELIVERY_ID_EXTRA", arg_delivery_extra_guid)
        }
    }

    /**
     * Sets GONE directly; the like-this view is shown again only through its own presenter.
     */
    final override fun hideLikeThis() {
        binding?.likeThisView?.visibility = View.GONE
    }

    /**
     * Makes the grid visible before showing its loading state.
     */
    final override fun showEpisodesLoading() {
        binding?.episodesView?.setVisible(true)
        binding?.episodesView?.showLoading()
    }

    /**
     * Generic error; accepting it leaves the screen as if back were pressed.
     */
    final override fun showError() =
        showErrorDialog(R.string.alert_dialog_error_title, R.string.ext_info_generic_error, null) {
            activity?.onBackPressed()
        }

    /**
     * Shows the product versions block; it is hidden when the list is empty, and the VOD layout is
     * shown when either subscriptions or products are visible.
     */
    final override fun displayProductVersions(products: ArrayList<InfoProduct>) {
        binding?.deliveryInfoLayout?.run {
            // Visibility is related to if there is a pricing (not empty product list)
            productView.setVisible(products.isNotEmpty())
            // Products without a name are skipped, e.g. names HD and SD give "HD, SD" and a plural
            // header for 2.
            val productNames = products.mapNotNull { it.product?.name }
            productView.binding.run {
                remainTime.setVisible(false)
                rentedProductInfo.setVisible(false)
                versionsInfo.setVisible(true)
                productHeader.text =
                    productView.resources.getQuantityText(R.plurals.vod_product_versions, productNames.size)

                // Joins the different versions with a comma and space
                versionsInfo.text = productNames.joinToString(", ").removeSuffix(", ")
            }
            // Recomputed here and in displaySubscriptions so whichever runs last sees both views.
            vodLayout.setVisible(
                subscriptionsView.visibility == View.VISIBLE || productView.visibility == View.VISIBLE
            )
        }
    }

    /**
     * Shows a single free version with the singular header.
     */
    final override fun displayFreeProduct() {
        binding?.deliveryInfoLayout?.run {
            productView.setVisible(true)
            productView.binding.run {
                remainTime.setVisible(false)
                rentedProductInfo.setVisible(false)
                versionsInfo.setVisible(true)
                productHeader.text = productView.resources.getQuantityText(R.plurals.vod_product_versions, 1)
                versionsInfo.setText(R.string.vod_free_product)
            }
        }
    }

    /**
     * Switches the product view to the rented form: header, remaining time and product name, with
     * the versions text hidden.
     */
    final override fun displayRentedProduct(product: InfoProduct) {
        binding?.deliveryInfoLayout?.run {
            productView.setVisible(true)

            // Remaining time of the rental
            val remaining = product.rentalEnd?.let { DeliveryHelper.getRemainingUntilText(context, it) }

            // Name of the rented product
            val productName = product.product?.name

            productView.binding.run {
                rentedProductInfo.setVisible(true)
                remainTime.setVisible(true)
                versionsInfo.setVisible(false)
                productHeader.setText(R.string.vod_product_rented_header)
                remainTime.text = remaining
                rentedProductInfo.text = productName
            }
        }
    }

    /**
     * Shows subscription and package icons; the block is visible when either list is non-empty.
     */
    final override fun displaySubscriptions(
        subscriptions: List<Any>,
        packages: List<Any>,
        isActiveProfileSubscriptionsLimited: Boolean
    ) {
        binding?.deliveryInfoLayout?.run {
            subscriptionsView.setVisible(
                subscriptions.isNotEmpty() || packages.isNotEmpty()
            )

            // Items that are not ImageLocator are dropped from both lists.
            subscriptionsView.displaySubscriptions(subscriptions.filterIsInstance<ImageLocator>(), packages.filterIsInstance<ImageLocator>(), isActiveProfileSubscriptionsLimited)

            // Show VOD layout if the subscriptions are visible or a purchase is visible
            vodLayout.setVisible(
                subscriptionsView.visibility == View.VISIBLE || productView.visibility == View.VISIBLE
            )
        }
    }

    final override fun showAlertButton(visible: Boolean, additionalInfoAction: () -> Unit) {
        binding?.buttonsView?.alertButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(11, additionalInfoAction))
        }
    }

    /**
     * AVAILABLE gives no text, which hides the label; the other two cases show their message.
     */
    final override fun displayAvailability(availability: VODS.Availability) {
        binding?.deliveryInfoLayout?.let {
            val unavailableText =
                when (availability) {
                    VODS.Availability.UNAVAILABLE -> context?.getString(R.string.device_info_unavailable)

                    VODS.Availability.AVAILABLE -> null

                    VODS.Availability.NOT_AVAILABLE_ON_DEVICE -> context?.getString(R.string.device_info_not_available_device)
                }

            // Show unavailable text
            it.unavailableText.run {
                text = unavailableText
                setVisible(!text.isNullOrBlank())
            }
        }
    }

    /**
     * Passes products and subscriptions to the more-info view, using an empty Subscriptions when
     * none is given.
     */
    final override fun displayMoreInfoProducts(
        products: ArrayList<InfoProduct>, subscriptions: Subscriptions?
    ) = binding?.moreInfoView?.displaySubscriptions(products, subscriptions ?: Subscriptions()) ?: Unit

    /**
     * Reports a purchase to the metrics service without showing anything.
     */
    final override fun trackPurchase(programme: VODProgramme?, product: Product) {
        // Track purchase event to inform on broadcast
        val info = MetrixServiceWrapper.createPurchaseEventInfo(programme, product, null)
        MetrixServiceWrapper.getInstance().trackPurchase(info)
    }

    /**
     * This layout does not play; the presenter's request is ignored here.
     */
    override fun startPlayback(playable: Playable, position: Long) = Unit

    /**
     * Shows the series bookmark when something was watched or a next episode exists, and updates
     * the episodes grid with the episode bookmarks.
     */
    final override fun displaySeriesBookmark(bookmark: SeriesBookmark?) {
        binding?.let {
            it.deliveryInfoLayout.run {
                // Visible when either the last watched or the next episode exists.
                bookmarkView.setVisible(
                    bookmark?.lastWatched != null || bookmark?.nextEpisode != null
                )

                // The bookmark is only refreshed while its view is on screen.
                if (bookmark != null && bookmarkView.isVisibleOnScreen) {
                    val lastWatched = bookmark.lastWatched
                    // The title comes from the last watched episode, or from the next episode when
                    // nothing was watched.
                    val content = lastWatched?.delivery?.content ?: bookmark.nextEpisode?.delivery?.content

                    // Keep showing the next episode when nothing has been watched yet
                    bookmarkView.updateBookmark(
                        DeliveryHelper.getContentTitle(content, context), lastWatched?.getPosition() ?: 0,
                        content?.duration ?: 0,
                        bookmark.lastWatched == null && bookmark.nextEpisode != null
                    )

                    // Update the same information on the episodes grid
                    it.episodesView.updateBookmarks(bookmark.episodeBookmarks)
                }
            }
        }
    }

    /**
     * Shows a bookmark only when it has a position above 0.
     */
    final override fun displayBookmark(bookmark: Bookmark?, duration: Int?) {
        val position = bookmark?.getPosition()
        // Bookmark is only visible when it has any position
        binding?.deliveryInfoLayout?.bookmarkView?.setVisible(bookmark != null && position != null && position > 0)
        // A null bookmark stops here; a non-null one is updated even with position 0, while its
        // view stays hidden.
        if (bookmark == null) {
            return
        }
        // A null duration becomes 0 and no title is passed.
        binding?.deliveryInfoLayout?.bookmarkView?.updateBookmark(null, position ?: 0, duration ?: 0, false)
    }

    /**
     * Entry point of the download flow for the presenter.
     */
    final override fun downloadDeliveries(
        deliveries: List<ProductDelivery>,
        info: InfoContent
    ) {
        // Used to store info while asking for permissions, download is done after having those
        lastDeliveriesToDownload = deliveries
        // Both values must be stored before the flow starts, because later steps may resume it
        // after a delay.
        lastInfoToDownload = info
        // The flow itself checks permissions and location.
        showDeliveryToDownloadDialog()
    }

    /**
     * Visibility and action are set together.
     */
    final override fun showDeleteButton(visible: Boolean, deleteAction: () -> Unit) {
        binding?.buttonsView?.deleteButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(13, deleteAction))
        }
    }

    /**
     * Error popup with an accept button; the listener number is passed as is.
     */
    final override fun showDisabledOptionError() {
        val message = getString(R.string.IRIS_ERROR_DISABLED_OPTION)
        showPopup(
            requireActivity(), R.string.alert_dialog_error_title, null, message, R.string.GENERIC_ACCEPT,
            ActionListener(10), null, null
        )
    }

    final override fun showConfirmButton(visible: Boolean, confirmAction: () -> Unit) {
        binding?.buttonsView?.confirmButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(3, confirmAction))
        }
    }

    final override fun onDownloadStarted() = Unit

    /**
     * Always shows the button; there is no hide variant here.
     */
    final override fun showLoginButton(actionEvent: () -> Unit) {
        binding?.buttonsView?.loginButton?.run {
            setVisible(true)
            setOnClickListener(ClickActionListener(10, actionEvent))
        }
    }

    /**
     * Wraps each product with the programme into a ProductDelivery for the selection dialog; the
     * callback gets the programme and the rent flag.
     */
    final override fun showProductSelection(
        programme: VODProgramme, products: ArrayList<Product>, isRent: Boolean
    ) = DeliveryHelper.showSelectionDialog(
        context, ArrayList(products.map { ProductDelivery(it, programme) }), R.string.purchase_product_list_dialog,
        ProductChoiceCallback(5, this, programme, isRent)
    )

    final override fun showHistoryButton(visible: Boolean, history: () -> Unit) {
        binding?.buttonsView?.historyButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(12, history))
        }
    }

    final override fun showBookmarkButton(visible: Boolean, bookmarkAction: () -> Unit) {
        binding?.buttonsView?.bookmarkButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(1, bookmarkAction))
        }
    }

    final override fun showOptionalButton(visible: Boolean, confirmAction: () -> Unit) {
        binding?.buttonsView?.optionalButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(17, confirmAction))
        }
    }

    final override fun showPurchaseButton(visible: Boolean, actionEvent: () -> Unit) {
        binding?.buttonsView?.purchaseButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(6, actionEvent))
        }
    }

    final override fun showRemoveButton(visible: Boolean, actionEvent: () -> Unit) {
        binding?.buttonsView?.removeButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(2, actionEvent))
        }
    }

    final override fun showSecondaryActionButton(visible: Boolean, actionEvent: () -> Unit) {
        binding?.buttonsView?.secondaryActionButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(9, actionEvent))
        }
    }

    final override fun showMoreOptionsButton(visible: Boolean, actionEvent: () -> Unit) {
        binding?.buttonsView?.moreOptionsButton?.run {
            setVisible(visible)
            setOnClickListener(ClickActionListener(14, actionEvent))
        }
    }

    /**
     * Shows the rent button with the lowest price found; when hidden it returns before any price
     * work.
     */
    final override fun showRentButton(
        products: ArrayList<InfoProduct>,
        vouchers: List<Voucher>?,
        rentAction: () -> Unit,
        visible: Boolean
    ) {
        // The button may be null when there is no binding; each later step uses a safe call.
        val rentButton = binding?.buttonsView?.rentButton
        rentButton?.setVisible(visible)
        if (!visible) {
            return
        }

        // Cheapest voucher or product price
        val price = if (vouchers != null) {
            // When vouchers are given, prices come only from them, and an empty voucher list gives
            // 0.0.
            vouchers.minByOrNull { it.price.toDouble() }?.price?.toDouble() ?: 0.0
        } else {
            // Otherwise the cheapest product wins, e.g. prices 5.0 and 3.0 give 3.0.
            products.minByOrNull { it.product.getPrice() }?.product?.getPrice() ?: 0.0
        }
        val formattedPrice = CoreDeliveryHelper.formatPrice(price, requireContext())
        // More than one product always selects the "since" text, even when vouchers are given;
        // vouchers alone select the voucher text.
        val text = when {
            products.size > 1 -> getString(R.string.extendedinfo_rent_since_text, formattedPrice)
            vouchers != null -> getString(R.string.extendedinfo_rent_with_voucher_button_text, formattedPrice)
            else -> getString(R.string.extendedinfo_rent_button_text, formattedPrice)
        }
        // Line breaks in the localised text are replaced by spaces so the label fits on one line.
        rentButton?.text = text.replace("\n", " ")
        rentButton?.setOnClickListener(ClickActionListener(7, rentAction))
    }

    /**
     * Content and params are passed to a runnable posted on the view lifecycle.
     */
    final override fun showDeliveryLimitReached(content: Content, params: DeliveryLimitParams?) {
        runOnViewLifecycle(DeferredActionRunnable(19, this, content, params))
    }

    /**
     * The title is already a string here.
     */
    final override fun showDeleteDownloadDialog(contentTitle: String, deleteAction: () -> Unit) {
        showDialog(
            getString(R.string.dnp_popup_title_delete_download),
            getString(R.string.dnp_popup_desc_delete_download, contentTitle), R.string.GENERIC_DELETE,
            deleteAction, R.string.GENERIC_CANCEL
        )
    }

    /**
     * The positive button cancels the download; the negative label is the resume text.
     */
    final override fun showCancelDownloadDialog(
        content: Content, cancelAction: () -> Unit
    ) {
        CoreDeliveryHelper.getContentTitle(content, context).also {
            // Dialog used with content as title of it
            showDialog(
                getString(R.string.dnp_popup_title_cancel_download),
                getString(R.string.dnp_popup_desc_cancel_download, it),
                R.string.my_downloads_delete_confirmation_dialog_button_cancel,
                cancelAction, R.string.dnp_label_btn_resume
            )
        }
    }

    final override fun showDownloadDeleted() {
        showDialog(
            getString(R.string.dnp_popup_title_successfully_deleted),
            getString(R.string.dnp_popup_desc_successfully_deleted)
        )
    }

    final override fun showPlayingOnAnotherDevice(content: Content) {
        CoreDeliveryHelper.getContentTitle(content, context).also {
            showDialog(
                getString(R.string.dnp_popup_title_download_content),
                getString(R.string.iris_error_dnp_playing_another_device, it)
            )
        }
    }

    /**
     * Offers to go to settings; the listener number is passed as is.
     */
    final override fun showWifiNotConnected() {
        val context = requireContext()
        showWarningPopup(
            context, R.string.dnp_popup_title_wifi_not_connected,
            message = requireContext().getString(R.string.dnp_popup_desc_wifi_not_connected),
            buttonText = R.string.app_permission_option_go_to_settings,
            listener = ActionListener(12)
        )
    }

    /**
     * The maximum is placed into the message.
     */
    final override fun showWishlistFullError(max: Int) {
        showDialog(
            getString(R.string.extended_info_wishlist_full_error_title),
            getString(R.string.extended_info_wishlist_full_error_text, max)
        )
    }

    /**
     * Non-cancelable dialog with its own layout; accepting runs confirmAction and cancel passes no
     * action.
     */
    final override fun showNoEpisodesLeftDialog(confirmAction: () -> Unit) {
        val title = getString(R.string.extended_info_no_episodes_left_title)
        val message = getString(R.string.extended_info_no_episodes_left_message)
        val view = requireActivity().layoutInflater.inflate(R.layout.no_more_episodes_dialog, null, false)
        val messageView = ViewBindings.findChildViewById<TextView>(view, R.id.no_more_episodes_message)
            ?: throw missingView(view, R.id.no_more_episodes_message)
        val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.no_more_episodes_title)
            ?: throw missingView(view, R.id.no_more_episodes_title)
        titleView.text = title
        messageView.text = message

        // The dialog cannot be dismissed without a button.
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(view)
        builder.setCancelable(false)
        // The wrapper runs the confirm action on accept.
        builder.setPositiveButton(R.string.GENERIC_ACCEPT, ActionCallbackWrapper(6, confirmAction))
        builder.setNegativeButton(R.string.GENERIC_CANCEL, ActionCallbackWrapper(7, null))
        val dialog = builder.create()
        dialog.setup()
        dialog.show()
    }

    /**
     * No title and no error code; accepting runs itemClicked.
     */
    final override fun showPurchaseReminder(itemClicked: () -> Unit) {
        showErrorDialog(null, R.string.purchase_reminder, null, itemClicked)
    }

    /**
     * Shows the parental popup; unlocking runs itemClicked, and nothing is shown without an
     * activity.
     */
    final override fun showParentalPopup(itemClicked: () -> Unit) {
        activity?.let {
            ParentalControlUIHelper.showParentalPopup(
                it, ParentalPopupListener(
                    itemClicked, null, null
                )
            )
        }
    }

    /**
     * Shows the wishlist button with its label and icon for the saved and changing states.
     */
    final override fun showSaveButton(visible: Boolean, saved: Boolean, statusChanging: Boolean, saveAction: () -> Unit) {
        binding?.buttonsView?.apply {
            saveButton.apply {
                setVisible(visible)
                setOnClickListener(ClickActionListener(16, saveAction))
            }

            // Saved and changing gives removing, saved gives saved, changing gives saving,
            // otherwise save.
            wishlistLabel.text =
                if (saved && statusChanging) getString(R.string.extended_info_wishlist_removing)
                else if (saved) getString(R.string.extended_info_wishlist_saved)
                else if (statusChanging) getString(R.string.extended_info_wishlist_saving)
                else getString(R.string.extended_info_wishlist_save)

            wishlistIcon.setImageResource(if (saved) R.drawable.ext_info_icon_wishlist_saved else R.drawable.ext_info_icon_wishlist_add)
        }
    }

    /**
     * Uses the view lifecycle when a view exists; otherwise a default lifecycle object is
     * returned.
     */
    final override fun getMiradaLifecycle(): MiradaLifecycle {
        val owner = viewLifecycleOwnerLiveData.value
        // The view owner value is null before onCreateView and after onDestroyView.
        return if (owner != null) owner.lifecycle.asMiradaLifecycle() else DefaultLifecycle(5)
    }

    /**
     * Not final, so a subclass can react to a parental unlock started by requestParentalControl.
     */
    override fun onParentalUnlocked() = Unit

    final override fun onRecordingsChanged() = Unit

    final override fun refreshToolbar() = Unit

    /**
     * Posted through the view lifecycle with the subscription type, id and packages.
     */
    final override fun showSubscriptionRequired(type: SubscriptionType, id: String?, packages: List<Any>) =
        runOnViewLifecycle(SubscriptionRequiredRunnable(type, id, 7, packages, this))

    /**
     * Shows the recording status row with an icon, a status text and an error code.
     */
    final override fun displayRecordingStatus(
        entity: RecordingEntity?,
        content: Content,
        scope: ExtendedInfoContract.Scope
    ) {
        // The row is hidden when there is no entity, or when a linked recording starts after this
        // episode.
        binding?.recordingTitleLayout?.run {
            // Linked recordings only apply from their first recorded episode onwards
            if (entity == null || (entity is LinkedRecordingParent && content.type == Content.Type.EPISODE
                        && (content.episodeNumber?.toInt() ?: 0) < (entity.fromEpisodeNumber?.toInt() ?: -1))
            ) {
                root.setVisible(false)
                return
            }

            // Everything below runs only for an entity that passed the check.
            root.setVisible(true)
            // The DVR scope uses the recording screen icons; any other scope uses the global ones.
            val screen = when (scope) {
                ExtendedInfoContract.Scope.DVR -> IconRecordingTable.Screen.RECORDING
                else -> IconRecordingTable.Screen.GLOBAL
            }
            // A null icon hides the icon and, below, the label, status and error code.
            val icon = IconRecordingTable.getIcon(entity, screen)
            // Animated icons are started after being set.
            if (icon != null) {
                recordingIcon.setImageResource(icon)
                (recordingIcon.drawable as? Animatable)?.start()
            }
            recordingIcon.setVisible(icon != null)
            // The label follows the icon's visibility.
            recordingLabel.setVisible(recordingIcon.visibility == View.VISIBLE)

            val context = requireContext()
            val recorded = entity.recordedDuration
            // Something has been recorded only when the duration exists and is above 0; it changes
            // the texts for status 1 and for unknown reasons with status 2 and 4.
            val hasRecorded = recorded != null && recorded.toInt() > 0

            // Status message and error code for the recording state and its failure reason
            val statusTexts: Pair<Int?, Int?> = when (entity.status) {
                // The status and error reason select a message and an optional error code; a
                // status outside 0 to 4 gives neither.
                0 -> when (entity.errorReason) {
                    0 -> Pair(R.string.extended_info_scheduled_status, null)
                    7 -> Pair(R.string.iris_warning_rec_scheduled_no_enough_space, R.string.iris_warning_rec_scheduled_no_enough_space_code)
                    8 -> Pair(R.string.iris_warning_rec_scheduled_disk_error, R.string.iris_warning_rec_scheduled_disk_error_code)
                    9 -> Pair(R.string.iris_warning_rec_scheduled_conflict, R.string.iris_warning_rec_scheduled_conflict_code)
                    else -> Pair(R.string.iris_error_rec_scheduled_error, R.string.iris_error_rec_scheduled_error_code)
                }

                // Status 1 has two tables, one for when something has been recorded and one for
                // when nothing has.
                1 -> if (hasRecorded) {
                    when (entity.errorReason) {
                        0 -> Pair(R.string.extended_info_recording_status, null)
                        1 -> Pair(R.string.iris_warning_rec_ongoing_no_enough_data, R.string.iris_warning_rec_ongoing_no_enough_data_code)
                        11 -> Pair(R.string.iris_warning_rec_ongoing_no_space, R.string.iris_warning_rec_ongoing_no_space_code)
                        4 -> Pair(R.string.iris_warning_rec_ongoing_no_power, R.string.iris_warning_rec_ongoing_no_power_code)
                        5 -> Pair(R.string.iris_warning_rec_ongoing_no_signal, R.string.iris_warning_rec_ongoing_no_signal_code)
                        6 -> Pair(R.string.iris_warning_rec_ongoing_no_ca_access, R.string.iris_warning_rec_ongoing_no_ca_access_code)
                        7 -> Pair(R.string.iris_warning_rec_ongoing_no_enough_space, R.string.iris_warning_rec_ongoing_no_enough_space_code)
                        8 -> Pair(R.string.iris_warning_rec_ongoing_no_disk, R.string.iris_warning_rec_ongoing_no_disk_code)
                        9 -> Pair(R.string.iris_warning_rec_ongoing_conflict, R.string.iris_warning_rec_ongoing_conflict_code)
                        else -> Pair(R.string.iris_warning_rec_ongoing_error, R.string.iris_warning_rec_ongoing_error_code)
                    }
                } else {
                    // Here only reasons 0, 5, 6, 8, 9 and 11 have their own texts; any other
                    // reason uses the generic one.
                    when (entity.errorReason) {
                        0 -> Pair(R.string.extended_info_recording_status, null)
                        11 -> Pair(R.string.iris_warning_rec_not_started_no_space, R.string.iris_warning_rec_not_started_no_space_code)
                        5 -> Pair(R.string.iris_warning_rec_not_started_no_signal, R.string.iris_warning_rec_not_started_no_signal_code)
                        6 -> Pair(R.string.iris_warning_rec_not_started_no_ca_access, R.string.iris_warning_rec_not_started_no_ca_access_code)
                        8 -> Pair(R.string.iris_warning_rec_not_started_no_disk, R.string.iris_warning_rec_not_started_no_disk_code)
                        9 -> Pair(R.string.iris_warning_rec_not_started_conflict, R.string.iris_warning_rec_not_started_conflict_code)
                        else -> Pair(R.string.iris_warning_rec_not_started_error, R.string.iris_warning_rec_not_started_error_code)
                    }
                }

                // Reason 0 picks the new-status text until the recording is watched.
                2 -> when (entity.errorReason) {
                    0 -> Pair(
                        if (!entity.isWatched) R.string.extended_info_recorded_new_status else R.string.extended_info_recorded_status,
                        null
                    )
                    10 -> Pair(R.string.iris_warning_recording_stopped_user, R.string.iris_warning_recording_stopped_user_code)
                    else -> if (hasRecorded) {
                        Pair(R.string.iris_warning_recording_unknown_error, R.string.iris_warning_recording_unknown_error_code)
                    } else {
                        Pair(R.string.iris_error_rec_finished_error, R.string.iris_error_rec_finished_error_code)
                    }
                }

                // Status 3 has no plain text; every reason maps to an error text.
                3 -> when (entity.errorReason) {
                    1 -> Pair(R.string.iris_error_rec_error_no_enough_data, R.string.iris_error_rec_error_no_enough_data_code)
                    4 -> Pair(R.string.iris_error_recording_power_loss, R.string.iris_error_recording_power_loss_code)
                    5 -> Pair(R.string.iris_error_recording_signal_loss, R.string.iris_error_recording_signal_loss_code)
                    6 -> Pair(R.string.iris_error_recording_permissions_loss, R.string.iris_error_recording_permissions_loss_code)
                    7 -> Pair(R.string.iris_error_recording_lack_disk_space, R.string.iris_error_recording_lack_disk_space_code)
                    8 -> Pair(R.string.iris_error_recording_disk_error, R.string.iris_error_recording_disk_error_code)
                    9 -> Pair(R.string.iris_error_recording_conflict, R.string.iris_error_recording_conflict_code)
                    10 -> Pair(R.string.iris_error_recording_and_cancelled, R.string.iris_error_recording_and_cancelled_code)
                    11 -> Pair(R.string.iris_error_rec_error_no_space, R.string.iris_error_rec_error_no_space_code)
                    else -> Pair(R.string.iris_error_rec_error_error, R.string.iris_error_rec_error_error_code)
                }

                // Unknown reasons depend on whether anything was recorded.
                4 -> when (entity.errorReason) {
                    1 -> Pair(R.string.iris_warning_rec_incomplete_no_enough_data, R.string.iris_warning_rec_incomplete_no_enough_data_code)
                    4 -> Pair(R.string.iris_warning_recording_power_loss, R.string.iris_warning_recording_power_loss_code)
                    5 -> Pair(R.string.iris_warning_recording_signal_loss, R.string.iris_warning_recording_signal_loss_code)
                    6 -> Pair(R.string.iris_warning_recording_permissions_loss, R.string.iris_warning_recording_permissions_loss_code)
                    7 -> Pair(R.string.iris_warning_recording_lack_disk_space, R.string.iris_warning_recording_lack_disk_space_code)
                    8 -> Pair(R.string.iris_warning_recording_disk_error, R.string.iris_warning_recording_disk_error_code)
                    9 -> Pair(R.string.iris_warning_recording_conflict, R.string.iris_warning_recording_conflict_code)
                    10 -> Pair(R.string.iris_warning_rec_incomplete_cancelled, R.string.iris_warning_rec_incomplete_cancelled_code)
                    11 -> Pair(R.string.iris_warning_recording_lack_disk_space_rec, R.string.iris_warning_recording_lack_disk_space_rec_code)
                    else -> if (hasRecorded) {
                        Pair(R.string.iris_error_rec_incomplete_error, R.string.iris_error_rec_incomplete_error_code)
                    } else {
                        Pair(R.string.iris_warning_rec_incomplete_incomplete, R.string.iris_warning_rec_incomplete_incomplete_code)
                    }
                }

                else -> Pair(null, null)
            }
            // Status 2 with reason 0 and not watched gives the new text and no code.
            val (message, errorCode) = statusTexts

            val errorCodeText = errorCode?.let { context.getString(it) }
            val messageText = message?.let { context.getString(it) }
            recordingErrorCode.text = errorCodeText
            recordingStatus.text = messageText
            // Both texts show only with an icon and non-blank text.
            recordingErrorCode.setVisible(icon != null && !recordingErrorCode.text.isNullOrBlank())
            recordingStatus.setVisible(icon != null && !recordingStatus.text.isNullOrBlank())
        }
    }

    /**
     * Limits the description lines and fades out its last line when it does not fit.
     */
    open fun collapseDescription() {
        // Applies the orientation line limit, fits the text to the tablet's height and fades the
        // last visible line.
        binding?.descriptionText?.let { description ->
            // Maximum of 3 or 4 lines depending on the device orientation
            description.maxLines = if (isLandscape()) 3 else 4

            if (isTablet()) {
                // On tablets the height is set to 0, so the bottomToBottom constraint against
                // imageGuideline decides it. The text then has to fit that height.
                val params = description.layoutParams as ConstraintLayout.LayoutParams
                params.height = 0
                params.bottomToBottom = R.id.imageGuideline
                description.layoutParams = params
            }

            description.doOnLayout {
                // Limit to the lines that fit in the available height
                if (isTablet()) {
                    // On tablets the limit shrinks to the lines that fit, e.g. height 150 and line
                    // height 40 give 3.
                    if (description.lineHeight * description.lineCount > description.height) {
                        // Integer division drops a partly fitting line; 4 is the upper bound.
                        description.maxLines = Math.min(4, description.height / description.lineHeight)
                    }
                }

                // A fade is added only when text is cut off.
                if (description.maxLines < description.lineCount) {
                    // Bottom of the last allowed line, e.g. 3 lines of 40 give 120.
                    val textHeight = description.maxLines.toFloat() * description.lineHeight
                    // Alpha 45 of 255 at the end of the fade.
                    val fadeColor = ColorUtils.setAlphaComponent(description.currentTextColor, 45)
                    description.paint.shader = LinearGradient(
                        0f, textHeight - 35.toPx(description.resources), 0f,
                        textHeight, description.currentTextColor, fadeColor,
                        Shader.TileMode.CLAMP
                    )
                } else {
                    // Removes the fade when everything fits.
                    description.paint.shader = null
                }
            }
        }
    }

    /**
     * Undo changes applied to the text view representing the description.
     */
    open fun expandDescription() {
        // Reverts everything collapseDescription sets: unlimited lines, no fade, wrapped height
        // and no bottomToBottom constraint. Keep the two methods in step when either changes.
        binding?.descriptionText?.let { description ->
            description.maxLines = Int.MAX_VALUE
            description.paint.shader = null
            // The constraint is cleared so the height is wrapped again on tablets.
            val params = description.layoutParams as ConstraintLayout.LayoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            description.layoutParams = params
        }
    }

    /**
     * Tells whether a MainFrameScreenFragment showing live TV is in the activity's fragment list.
     */
    fun isLiveTvInBackStack(): Boolean {
        val fragments = activity?.supportFragmentManager?.fragments ?: return false
        // Either live TV class counts.
        val index = fragments.indexOfFirst { fragment ->
            fragment is MainFrameScreenFragment && fragment.currentFragment.let {
                it is LiveTVFragment || it is LiveTVFragment_Phone
            }
        }
        return index >= 0
    }

    /**
     * Applies the scroll based [alpha] to the toolbar and shows the title there once it scrolls out of view.
     */
    open fun updateToolbar(alpha: Float) {
        // Alpha is applied first, then the title.
        toolbarController?.setBackgroundAlpha(alpha)
        binding?.titleLayout?.let { titleLayout ->
            var titleView: TextView = titleLayout.seriesTitle
            // Uses the main title when the series title is not on screen.
            if (!titleView.isVisibleOnScreen) {
                titleView = titleLayout.title
            }
            // When any part of the title is visible the toolbar shows no title; once it has
            // scrolled out the toolbar shows its text.
            if (titleView.getLocalVisibleRect(Rect())) {
                toolbarController?.setTitle(null)
            } else {
                toolbarController?.setTitle(titleView.text?.toString())
            }
        }
    }

    /**
     * Shows a dialog with the [title] and the [message], an optional [positiveText] button
     * running [onPositive] and an optional [negativeText] button running [onNegative].
     */
    fun showDialog(
        title: String,
        message: String,
        positiveText: Int? = R.string.popup_ok,
        onPositive: (() -> Unit)? = null, negativeText: Int? = null, onNegative: (() -> Unit)? = null
    ) {
        // The size span covers the whole title.
        val spannableTitle = SpannableString(title)
        // Defined size for templated dialogs
        spannableTitle.setSpan(AbsoluteSizeSpan(20, true), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The dialog cannot be cancelled.
        showConfirmPopup(
            requireContext(), spannableTitle, message, positiveText, ActionCallbackWrapper(3, onPositive),
            negativeText, ActionCallbackWrapper(4, onNegative)
        ).setCancelable(false)
    }

    /**
     * Shows a warning dialog with a [title], a [message] and an [errorCode]; [onAccept] runs on acceptance.
     */
    fun showErrorDialog(
        title: Int?, message: Int?, errorCode: Int?, onAccept: (() -> Unit)?
    ) {
        // Null message or code give no text.
        val context = requireContext()
        val messageText = message?.let { requireContext().getString(it) }
        val errorCodeText = errorCode?.let { requireContext().getString(it) }
        val listener = ActionCallbackWrapper(5, onAccept)
        showWarningPopup(context, title, errorCodeText, messageText, listener = listener)
    }

    /**
     * The message includes the resource name of the missing view.
     */
    private fun missingView(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    /**
     * Closes the screen the way the generic error does: as if the user went back.
     */
    override fun finishScreen() {
        // Same exit as the generic error.
        activity?.onBackPressed()
    }

    /**
     * The network went away: whatever is still loading stops and the user is told.
     */
    override fun onConnectionLost() {
        // Loading stops before the error is shown.
        showLoading(false)
        showError()
    }

    /**
     * This layout has no trailer player, so a trailer is not played here; the Light form plays it.
     */
    override fun scheduleTrailer(playable: Playable?, timeMillis: Long) = Unit

    /**
     * Drops a pending trailer; this layout never holds one (see scheduleTrailer).
     */
    override fun clearTrailer() = Unit

    /**
     * Puts the "more like this" strip under the details, picking opens the picked content's
     * details.
     */
    override fun showMoreLikeThis(content: Content, deliveryLimitParams: DeliveryLimitParams) {
        binding?.likeThisView?.run {
            // Created only once per view.
            if (presenter == null) {
                presenter = LikeThisPresenter(this, LikeThisWireframe(context))
            }
            presenter?.load(content, deliveryLimitParams, this@ExtendedInfoFragment)
        }
    }

    /**
     * The title opens the screen's main action (the full description).
     */
    override fun setMainAction(action: () -> Unit) {
        // The whole title layout is clickable.
        binding?.titleLayout?.root?.setOnClickListener { action() }
    }

    /**
     * The crew, cast and languages block shows once there is something in it.
     */
    override fun showMetadata() {
        // Rechecks whether the block has content.
        binding?.moreInfoView?.updateEmptyInfoVisibility()
    }

    /**
     * Hides the play, purchase, rent and remote-play buttons before the loaded content decides
     * again which of them show.
     */
    override fun clearPlayOptions() {
        // The four buttons are hidden until the presenter shows them again.
        binding?.buttonsView?.run {
            watchButton.setVisible(false)
            purchaseButton.setVisible(false)
            rentButton.setVisible(false)
            secondaryActionButton.setVisible(false)
        }
    }

    /**
     * The content's other showings, its VOD versions and the services that carry it.
     */
    override fun showRelatedContent(otherEvents: List<InfoEvent>, vods: List<InfoProduct>, subscriptions: List<InfoSubscription>) {
        // All three lists go to the more-info view.
        binding?.moreInfoView?.displayOtherShowing(otherEvents, vods, subscriptions)
    }

    override fun hideEpisodeList() {
        // Shown again by showEpisodesLoading or displaySeasons.
        binding?.episodesView?.setVisible(false)
    }

    /**
     * Marks the download button as holding a finished download.
     */
    override fun setDownloadFinished(downloaded: Boolean) {
        // Selected marks a finished download.
        binding?.buttonsView?.downloadButton?.isSelected = downloaded
    }

    /**
     * The delete button works only while the download can be removed.
     */
    override fun setDeleteEnabled(removable: Boolean) {
        // Disabled when not removable.
        binding?.buttonsView?.deleteButton?.isEnabled = removable
    }
}
