/*
 * Loads a content item for an id through the content service and gathers what a download needs.
 * getFullContent never throws: a null id, a failed lookup or any Throwable from the service all
 * come back inside a Result. getDownloadInfoParams pairs the playable with the stream combination
 * this device supports.
 */
package tv.mirada.iris.domain;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.model.SupportedStreamCombination;
import tv.mirada.iris.android.androidinterface.service.ContentService;
import tv.mirada.iris.android.androidinterface.service.UserService;
import tv.mirada.iris.domain.playable.FindSupportedStreamCombinationUseCaseImpl;

public class GetFullContentUseCase {

    public final ContentService contentService;
    public final UserService userService;

    public GetFullContentUseCase(ContentService contentService, UserService userService) {
        this.contentService = contentService;
        this.userService = userService;
    }

    public final Result getFullContent(String contentId, String languageCode, String promotionId, String providerId, DeliveryLimitParams deliveryLimitParams) {
        if (contentId == null) {
            // A null id is rejected before the service is called.
            return new Result<>(new Exception("null content id"), null);
        }

        try {
            Result result = this.contentService.getContent(contentId, deliveryLimitParams);
            Content content = (Content) result.value;
            // With no content, the service's own Result is returned as is, keeping its error. With
            // content, a fresh Result carries only the content and no error.
            return content == null ? result : new Result<>(null, content);

        } catch (Throwable th) {
            // Catching Throwable turns runtime errors from the service into a failed Result as
            // well.
            return new Result<>(th, null);
        }
    }

    /**
     * What a download of [playable] (of [delivery]) needs: its asset id (the playable's, else the
     * delivery's), its licence provisioning data and the DRM of the stream this device can play.
     */
    public final DownloadInfoParams getDownloadInfoParams(ContentDelivery delivery, Playable playable) {
        // A null combination leaves drm null. When playable or its id is null, delivery must be
        // non-null, because its id is read.
        SupportedStreamCombination combination =
                new FindSupportedStreamCombinationUseCaseImpl().findSupportedStreamCombination(playable);
        return new DownloadInfoParams(
                playable != null && playable.id != null ? playable.id : delivery.id,
                playable != null ? playable.provisioningData : null,
                combination != null ? combination.drm : null);
    }

    /**
     * An immutable holder. licenseUrl carries the playable's provisioningData, or null when there
     * is no playable.
     */
    public static final class DownloadInfoParams {
        public final String assetId;
        public final String licenseUrl;
        public final Playable.DRM drm;

        public DownloadInfoParams(String assetId, String licenseUrl, Playable.DRM drm) {
            this.assetId = assetId;
            this.licenseUrl = licenseUrl;
            this.drm = drm;
        }
    }
}
