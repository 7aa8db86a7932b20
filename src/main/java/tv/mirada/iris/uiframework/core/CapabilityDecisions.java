package tv.mirada.iris.uiframework.core;

import android.content.pm.PackageManager;

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.assembler.UseCaseAssembler;
import tv.mirada.iris.domain.UserFeaturesUseCase;
import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;

import tv.mirada.iris.android.androidinterface.model.IrisPlatform;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;

/**
 * What this device and platform let the app do.
 */
public class CapabilityDecisions {

    /**
     * The decisions as they stand now: each call makes them anew (the platform's features come
     * with the log-in), and holds them in fields too, which the debug info lists.
     */
    public static CapabilityDecisions getInstance() {
        return new CapabilityDecisions();
    }

    private final boolean isPictureInPictureEnabled = isPictureInPictureEnabled();
    private final boolean isAfizzionadosEnabled = isAfizzionadosEnabled();
    private final boolean isPrivacyPolicyEnabled = isPrivacyPolicyEnabled();
    private final boolean isUserPrefillEnabled = isUserPrefillEnabled();
    private final boolean isPasswordPrefillEnabled = isPasswordPrefillEnabled();
    private final boolean isRecordingEnabled = isRecordingEnabled();
    private final boolean isRentalEnabled = isRentalEnabled();
    private final boolean useFixedLastChannel = useFixedLastChannel();
    private final boolean showDetailedSchedule = showDetailedSchedule();
    private final boolean isProfileSelectionEnabled = getProfileSelectionEnabled();
    private final boolean isChannelFilterEnabled = isChannelFilterEnabled();
    private final boolean useHttpStreams = useHttpStreams();
    private final boolean showsCatchupArrow = showsCatchupArrow();
    private final boolean isCatchupEnabled = isCatchupEnabled();
    private final boolean useMediumImages = useMediumImages();
    private final boolean isStartOverEnabled = isStartOverEnabled();
    private final boolean isRetroGridEnabled = isRetroGridEnabled();
    private final boolean isPurchasesEnabled = isPurchasesEnabled();
    private final boolean isPurchasePinEnabled = isPurchasePinEnabled();
    private final boolean isVouchersEnabled = isVouchersEnabled();
    private final boolean isWishlistEnabled = isWishlistEnabled();
    private final boolean isAutoplayTrailerSupported = isAutoplayTrailerSupported();
    private final boolean isVoucherRedeemEnabled = isVoucherRedeemEnabled();
    private final boolean isStbListHidden = isStbListHidden();
    private final boolean isManageDevicesPinRequired = isManageDevicesPinRequired();
    private final boolean isThumbnailSupported = isThumbnailSupported();
    private final boolean isContinuitySupported = isContinuitySupported();
    private final boolean isDownloadCapable = isDownloadCapable();
    private final boolean shouldSetPortraitBackground = shouldSetPortraitBackground();
    private final boolean isAffinityRequired = getAffinityRequired();
    private final boolean isSendToTvSupported = isSendToTvSupported();
    private final boolean canPauseLive = canPauseLive();

    /**
     * Picture-in-picture needs the system feature.
     */
    public boolean isPictureInPictureEnabled() {
        return AppConfig.context != null
                && AppConfig.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /**
     * The log-in that leads through LoginWireframeAfizzionados is off in this app.
     */
    public boolean isAfizzionadosEnabled() {
        return false;
    }

    /**
     * The log-in screen links to the privacy policy beside the terms of use.
     */
    public boolean isPrivacyPolicyEnabled() {
        return true;
    }

    /**
     * The log-in form is not filled in with the user name kept for biometric log-in.
     */
    public boolean isUserPrefillEnabled() {
        return false;
    }

    /**
     * The log-in form is not filled in with the password kept for biometric log-in.
     */
    public boolean isPasswordPrefillEnabled() {
        return false;
    }

    /**
     * Recording is offered when the platform's recording service is on.
     */
    public boolean isRecordingEnabled() {
        IrisPlatform platform = AndroidIrisInterface.irisPlatform;
        return platform != null && platform.features.recordingsEnabled;
    }

    /**
     * Rentals are offered when the platform's purchase service is on.
     */
    public boolean isRentalEnabled() {
        IrisPlatform platform = AndroidIrisInterface.irisPlatform;
        return platform != null && platform.features.purchasesEnabled;
    }

    /**
     * Last-channel banners show the channel of their own video, not a fixed one.
     */
    public boolean useFixedLastChannel() {
        return false;
    }

    /**
     * Home page cells of airing events show, beside the time range, the minutes left.
     */
    public boolean showDetailedSchedule() {
        return true;
    }

    /**
     * Profiles can be picked where the platform has them (the profile button shows then).
     */
    public boolean getProfileSelectionEnabled() {
        return AndroidIrisInterface.profilesEnabled;
    }

    /**
     * The features that the logged-in user's account has.
     */
    public UserFeaturesUseCase getUserFeaturesUseCase() {
        return UseCaseAssembler.getUserFeaturesUseCase();
    }

    /**
     * The live TV list is the operator's channel list for this user rather than the whole
     * channel list (ChannelService.getFilteredChannelList).
     */
    public boolean isChannelFilterEnabled() {
        return true;
    }

    /**
     * Live streams are played over HTTPS as the platform gives them.
     */
    public boolean useHttpStreams() {
        return false;
    }

    /**
     * The guide's channel column shows the arrow that leads back to past (catch-up) events.
     */
    public boolean showsCatchupArrow() {
        return true;
    }

    /**
     * Catch-up (watching past events) is offered when the platform has the event service.
     */
    public boolean isCatchupEnabled() {
        IrisPlatform platform = AndroidIrisInterface.irisPlatform;
        return platform != null && platform.features.epgEnabled;
    }

    /**
     * Snapshots and posters come at the template's size that fits their view: the image loader sizes a
     * template locator by its type, and a fixed medium-size locator carries none.
     */
    public boolean useMediumImages() {
        return false;
    }

    /**
     * Start-over (watching a live event from its beginning) is offered on the same terms as catch-up.
     */
    public boolean isStartOverEnabled() {
        return isCatchupEnabled();
    }

    /**
     * The guide reaches back into past days (the retro grid) wherever catch-up is offered.
     */
    public boolean isRetroGridEnabled() {
        return isCatchupEnabled();
    }

    /**
     * Purchases are offered when the platform's purchase service is on.
     */
    public boolean isPurchasesEnabled() {
        IrisPlatform platform = AndroidIrisInterface.irisPlatform;
        return platform != null && platform.features.purchasesEnabled;
    }

    /**
     * A purchase can be set to ask for the household PIN (settings switch).
     */
    public boolean isPurchasePinEnabled() {
        return true;
    }

    /**
     * Vouchers are shown when the platform's voucher service is on.
     */
    public boolean isVouchersEnabled() {
        IrisPlatform platform = AndroidIrisInterface.irisPlatform;
        return platform != null && platform.features.vouchersEnabled;
    }

    /**
     * The wishlist is offered when the platform has a wishlist service.
     */
    public boolean isWishlistEnabled() {
        return AndroidIrisInterface.wishlistService != null;
    }

    /**
     * Trailers may start on their own in the details screen; the remote configuration
     * (EXTENDED_INFO_AUTOPLAY_TRAILED) still decides.
     */
    public boolean isAutoplayTrailerSupported() {
        return true;
    }

    /**
     * Vouchers can be redeemed wherever they are shown.
     */
    public boolean isVoucherRedeemEnabled() {
        return isVouchersEnabled();
    }

    /**
     * The settings list of set-top boxes is shown.
     */
    public boolean isStbListHidden() {
        return false;
    }

    /**
     * Managing devices asks for the household PIN first.
     */
    public boolean isManageDevicesPinRequired() {
        return true;
    }

    /**
     * Seeking shows thumbnails of the stream where the stream carries them.
     */
    public boolean isThumbnailSupported() {
        return true;
    }

    /**
     * Playback continuity (resume where left, go on to the next episode) rides on the platform's
     * bookmark service.
     */
    public boolean isContinuitySupported() {
        IrisPlatform platform = AndroidIrisInterface.irisPlatform;
        return platform != null && platform.features.bookmarksEnabled;
    }

    /**
     * Whether this device is one whose details show recorded (downloaded) titles only, without
     * on-demand versions, catch-up or titles like them: the details presenter takes it as its
     * recordings-only mode. A phone or tablet shows the full details.
     */
    public boolean isDownloadCapable() {
        return false;
    }

    /**
     * The details page's background fills the screen (cropped) on phones held upright, where a
     * landscape artwork would otherwise be a thin strip.
     */
    public boolean shouldSetPortraitBackground() {
        return CoreUIHelperKt.isMobile();
    }

    /**
     * The details page shows the user's affinity with the content (and fills its background
     * image, cropped) when the platform recommends content personally.
     */
    public boolean getAffinityRequired() {
        IrisPlatform platform = AndroidIrisInterface.irisPlatform;
        return platform != null && platform.features.contentEnabled;
    }

    /**
     * Content can be sent to a TV (cast) from this app; whether a cast device is there is asked
     * separately (CastAvailabilityUseCase).
     */
    public boolean isSendToTvSupported() {
        return true;
    }

    /**
     * Live TV can be paused (time-shifted) on the same terms as start-over.
     */
    public boolean canPauseLive() {
        return isStartOverEnabled();
    }
}
