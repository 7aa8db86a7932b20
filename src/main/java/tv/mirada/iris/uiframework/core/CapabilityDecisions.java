package tv.mirada.iris.uiframework.core;

import android.content.pm.PackageManager;

/**
 * What this device and platform let the app do.
 */
public class CapabilityDecisions {

    private static final CapabilityDecisions instance = new CapabilityDecisions();

    public static CapabilityDecisions getInstance() {
        return instance;
    }

    /**
     * Picture-in-picture needs the system feature.
     */
    public boolean isPictureInPictureEnabled() {
        return AppConfig.context != null
                && AppConfig.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }
}
