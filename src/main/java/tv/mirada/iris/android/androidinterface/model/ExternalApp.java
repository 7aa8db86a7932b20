package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;

/**
 * An external app known to the platform, with the parental rating that applies to it. The rating
 * may be null.
 */
public class ExternalApp implements Serializable {
    public final String packageId;
    public final Integer parentalRating;

    public ExternalApp(String packageId, Integer parentalRating) {
        this.packageId = packageId;
        this.parentalRating = parentalRating;
    }

    @Override
    public final String toString() {
        return "ExternalApp{packageId='" + packageId + "', parentalRating=" + parentalRating + "}";
    }
}
