/*
 * Value holder with final fields. Its equality, hash and text form all cover the same five fields,
 * so two instances with matching values, matching nulls included, count as equal.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Details for launching a delivery in an external app: its app link, delivery id, package, the
 * app data property and, when already known, the deep link data. Any value may be null.
 */
public class AppDetails implements Serializable {
    public final String appLink;
    public final String deliveryId;
    public final String appPackage;
    public final String appData;
    /**
     * Java serialization writes this object too, so it must be serializable at runtime.
     */
    public final DeepLinkData deepLinkData;

    public AppDetails(String appLink, String deliveryId, String appPackage, String appData,
                      DeepLinkData deepLinkData) {
        this.appLink = appLink;
        this.deliveryId = deliveryId;
        this.appPackage = appPackage;
        this.appData = appData;
        this.deepLinkData = deepLinkData;
    }

    /**
     * Using getClass() instead of instanceof means an instance of a subclass never equals a plain
     * AppDetails.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppDetails that = (AppDetails) o;
        return Objects.equals(appLink, that.appLink)
                && Objects.equals(deliveryId, that.deliveryId)
                && Objects.equals(appPackage, that.appPackage)
                && Objects.equals(appData, that.appData)
                && Objects.equals(deepLinkData, that.deepLinkData);
    }

    @Override
    public final int hashCode() {
        // Objects.hash accepts nulls and covers the fields that equals compares, so equal objects
        // get equal hashes.
        return Objects.hash(appLink, deliveryId, appPackage, appData, deepLinkData);
    }

    @Override
    public final String toString() {
        // A null string prints as 'null' inside the quotes; deepLinkData prints through its own
        // toString.
        return "AppDetails{appLink='" + appLink + "', deliveryId='" + deliveryId + "', appPackage='"
                + appPackage + "', appData='" + appData + "', deepLinkData=" + deepLinkData + "}";
    }
}
