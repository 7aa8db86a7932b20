/*
 * Holds process-wide static configuration and helpers. The context, preferences manager, version,
 * brand, region, language, theme, platform list and device class are public static fields that are
 * assigned outside this class. The selected platform is stored by name under
 * "current.platform.name" in the "iris-client-prefs" store. getCurrentPlatform resolves that name
 * against platforms, and reset (through persistCurrentPlatform) wipes the store but keeps the
 * name. preferencesManager and platforms must be set before the platform methods run, and context
 * must be set before the picture-in-picture check.
 */
package tv.mirada.iris.uiframework.core;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.io.InputStream;
import java.util.ArrayList;

import tv.mirada.iris.android.androidinterface.model.IrisDefaultConfiguration;
import tv.mirada.iris.android.androidinterface.model.IrisPlatform;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.utilities.PreferencesManager;
import tv.mirada.iris.uiframework.utils.ResourcesJsonParentalRatingsListProvider;

import unnamed.AppOpsHelper;

/**
 * App-wide configuration values and helpers.
 */
public class AppConfig {

    //<editor-fold desc="Properties and structs">
    public static ResourcesJsonParentalRatingsListProvider parentalRatingsListProvider;

    /**
     * isPictureInPictureAllowed reads this for the app-ops service and the package name, so it
     * must be assigned before that call.
     */
    public static Context context;

    /**
     * App version name.
     */
    public static String appVersionName;

    /**
     * Brand ID.
     */
    public static String appBrand;

    /**
     * Region ID.
     */
    public static String appRegion;

    /**
     * Language.
     */
    public static String appLanguage;

    /**
     * Current app theme.
     */
    public static String appTheme;

    public static PreferencesManager preferencesManager;

    /** Currently selected platform */
    public static IrisPlatform getCurrentPlatform() {
        // The first platform's name is the fallback when nothing is stored, so platforms must hold
        // at least one entry; an empty list throws IndexOutOfBoundsException here.
        String currentPlatformName = preferencesManager.getString("iris-client-prefs", "current.platform.name", platforms.get(0).name);
        for(IrisPlatform currentPlatform : platforms.toArray(new IrisPlatform[0])) {
            if(currentPlatform.name.equals(currentPlatformName)) {
                return currentPlatform;
            }
        }
        // A stored name that matches no platform falls back to the first entry, the same as an
        // unset name.
        return platforms.toArray(new IrisPlatform[0])[0];
    }


    /** Available platforms */
    public static ArrayList<IrisPlatform> platforms;


    /** Type of current device */
    public static DeviceClass deviceClass = DeviceClass.MOBILE;

    //</editor-fold>

    //<editor-fold desc="Enums and structs">
    public enum ChannelNetworkType {
        SDP_NETWORK,
        TIF_NETWORK,
        HYBRID_NETWORK
    }

    public interface AppDelegate {
    }
    //</editor-fold>

    //<editor-fold desc="Helper functions">
    public static IrisPlatform createPlatform(IrisDefaultConfiguration configuration, String brand, String platformTemplatePropertiesLine, InputStream customConfigFile) {
        // The line has the form id;name[;label[;icon]], and indexing throws
        // ArrayIndexOutOfBoundsException with fewer than two fields. Example: "p1;Main" gives
        // label "Main" and a null icon.
        String[] platformTemplateProperties = platformTemplatePropertiesLine.split(";");
        String platformTemplateId = platformTemplateProperties[0];
        String platformTemplateName = platformTemplateProperties[1];
        String defaultLabel = platformTemplateProperties.length > 2 ? platformTemplateProperties[2] : platformTemplateName;
        String icon = platformTemplateProperties.length > 3 ? platformTemplateProperties[3] : null;
        return new IrisPlatform(platformTemplateId, configuration, platformTemplateName, defaultLabel, icon, brand, customConfigFile);
    }

    public static void persistCurrentPlatform() {
        // The name is read before clearing, because clear removes this key along with every other
        // client preference.
        String saved = preferencesManager.getString("iris-client-prefs", "current.platform.name", null);
        preferencesManager.clear("iris-client-prefs");
        if (saved != null)
            preferencesManager.putString("iris-client-prefs", "current.platform.name", saved);
        // Writes the cleared store back with only the platform name restored, or with nothing if
        // no name was saved.
        preferencesManager.flush();
    }

    /**
     * After log-out: the client preferences are cleared, the selected platform kept.
     */
    public static void reset() {
        persistCurrentPlatform();
    }

    /**
     * Fills a format resource with the version name resource and the package's integer
     * versionCode. If the package lookup fails, it prints the stack trace and returns an empty
     * string.
     */
    public static String getAppVersionString(Context ctx) {
        String appVersionString;
        String versionCode;
        try {
            versionCode = String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);

            appVersionString = ctx.getString(R.string.iris_app_version_string_format, ctx.getString(R.string.iris_application_version_name), versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersionString = "";
        }

        return appVersionString;
    }

    public static boolean isPictureInPictureAllowed(){
        AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        boolean opAllowed;
        // From Android Q the op is checked through AppOpsHelper; earlier versions check it by its
        // string name with checkOpNoThrow. In both cases a null AppOpsManager counts as not
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            opAllowed = appOpsManager != null && AppOpsHelper.checkPictureInPictureOp(appOpsManager, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } else {
            opAllowed = appOpsManager != null && appOpsManager.checkOpNoThrow("android:picture_in_picture",Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        // The system permission alone is not enough; the capability decision must also enable
        // picture-in-picture.
        return  opAllowed && CapabilityDecisions.getInstance().isPictureInPictureEnabled();
    }
    //</editor-fold>

}
