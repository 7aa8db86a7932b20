package tv.mirada.iris.android.androidinterface.model;

/**
 * Collects the launch values of a delivery field by field. build() leaves deepLinkData null; it
 * is fetched later for the app details.
 */
public class AppDetailsBuilder {
    public String appLink;
    public String deliveryId;
    public String appPackage;
    public String appData;

    public AppDetails build() {
        return new AppDetails(appLink, deliveryId, appPackage, appData, null);
    }
}
