package tv.mirada.iris.domain;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentList;
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams;
import tv.mirada.iris.android.androidinterface.model.FilteredContentParams;
import tv.mirada.iris.android.androidinterface.service.ContentService;
import tv.mirada.iris.android.androidinterface.service.UserService;

public class GetFullContentUseCase {

    public final ContentService contentService;
    public final UserService userService;

    public GetFullContentUseCase(ContentService contentService, UserService userService) {
        this.contentService = contentService;
        this.userService = userService;
    }

    public final Result getFullContent(String contentId, String languageCode, String promotionId, String providerId, DeliveryLimitParams deliveryLimitParams) {
        if (contentId == null) {
            // A null id yields an error result without calling the repository.
            return new Result<>(new Exception("null content id"), null);
        }

        try {
            // Any throwable, including runtime errors from the repository, is returned inside the
            // Result instead of being thrown.
            FilteredContentParams params = new FilteredContentParams();
            params.contentId = contentId;
            params.deliveryLimitParams = deliveryLimitParams;
            ContentList contents = this.contentService.fetchContentList(params);
            Content content = contents != null && contents.list != null && !contents.list.isEmpty() ? contents.list.get(0) : null;
            return new Result<>(null, content);

        } catch (Throwable th) {
            return new Result<>(th, null);
        }
    }
}
