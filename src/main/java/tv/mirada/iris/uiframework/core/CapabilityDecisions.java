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
}
