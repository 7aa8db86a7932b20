package tv.mirada.iris.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.service.ContentService;

public class GetSeriesInfoUseCase {

    public final ContentService contentService;

    public GetSeriesInfoUseCase(ContentService contentService) {
        this.contentService = contentService;
    }

    public final Result getSeriesInfo(String seriesId, String promotionId) {

        // The error and the value are passed through unchanged. The list is copied so the caller
        // gets its own ArrayList; a null value stays null.
        Result serieContentRequest = contentService.getSerie(seriesId, promotionId);
        Throwable err = serieContentRequest.throwable;
        List result = (List) serieContentRequest.value;

        ArrayList seriesContentList = result != null ? new ArrayList<>((Collection) result) : null;

        return new Result<>(err, seriesContentList);
    }
}
