/*
 * Fetches a series through the content service and returns its error together with a copy of its
 * content list. A null list stays null. The error is passed on even when a list is also present.
 */
package tv.mirada.iris.domain;

import java.util.ArrayList;
import java.util.List;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.service.ContentService;

public class GetSeriesInfoUseCase {

    public final ContentService contentService;

    public GetSeriesInfoUseCase(ContentService contentService) {
        this.contentService = contentService;
    }

    public final Result getSeriesInfo(String seriesId, String promotionId) {

        Result seriesResult = contentService.getSerie(seriesId, promotionId);
        Throwable err = seriesResult.throwable;
        List seriesContents = (List) seriesResult.value;

        ArrayList seriesContentList = seriesContents != null ? new ArrayList<>(seriesContents) : null;

        return new Result<>(err, seriesContentList);
    }
}
