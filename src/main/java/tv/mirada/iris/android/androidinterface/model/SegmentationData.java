package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Audience segments of the current profile: the segments to send per page id and per URI, and
 * named variables such as the ads key. version -1 marks empty data; profileId may be null.
 */
public class SegmentationData implements Serializable {
    public final long version;
    public final Map<String, String> segmentsForPageIds;
    public final Map<String, String> segmentsForUris;
    public final String profileId;
    public final Map<String, String> variables;

    public SegmentationData(long version, Map<String, String> segmentsForPageIds,
                            Map<String, String> segmentsForUris, String profileId,
                            Map<String, String> variables) {
        this.version = version;
        this.segmentsForPageIds = segmentsForPageIds;
        this.segmentsForUris = segmentsForUris;
        this.profileId = profileId;
        this.variables = variables;
    }

    @Override
    public final String toString() {
        return "SegmentationData{version=" + version + ", segmentsForPageIds=" + segmentsForPageIds
                + ", segmentsForUris=" + segmentsForUris + ", profileId='" + profileId
                + "', variables=" + variables + "}";
    }
}
