package tv.mirada.iris.uiframework.core;

import android.content.pm.PackageInfo;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.ArrayList;

import tv.mirada.iris.android.televisa.application.InspireApplication;
import tv.mirada.iris.android.utilities.MemoryCachedPreferencesManager;
import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;

import unnamed.DefaultCallback;

/**
 * Runs update actions when the installed app version changes.
 */
public class AppUpdateChecker {
    // Singleton
    public static AppUpdateChecker instance;

    //<editor-fold desc="Update helpers">
    public interface UpdateAction {
        void run();
    }

    public static class UpdateActionInfo {
        /**
         * VersionCode of the application implementing a given action
         */
        public final int versionCode;
        /**
         * The actual action
         */
        public final UpdateAction action;

        /**
         * Every action built here is tagged with version code 200. It runs only when an update
         * crosses from below 200 to 200 or higher, or on first run with an installed version of at
         * least 200.
         */
        public UpdateActionInfo(DefaultCallback action){
            this.versionCode = 200;
            this.action = action;
        }

    }
    //</editor-fold>

    //<editor-fold desc="Code required for migration process">
    public static void runUpdateActions(InspireApplication application, MemoryCachedPreferencesManager preferencesManager) {

        AppUpdateChecker checker;
        // Creation is lazy and runs under the class lock, so concurrent callers share one instance
        // and one action list.
        synchronized (AppUpdateChecker.class) {
            if(instance == null) {
                instance = new AppUpdateChecker();
            }
            checker = instance;
        }

        // The action is appended on each call, and this method never clears the list.
        if(!CoreUIHelperKt.isStb()) {

            checker.updateActions.add(new UpdateActionInfo(new DefaultCallback(6)));
        }

        // -1 means no version has been stored yet, as on a first launch.
        int storedPlatformVersion = preferencesManager.getInt(-1, PREFERENCES_UPDATE, PREFERENCES_CURRENT_PLATFORM_VERSION);

        int installedPlatformVersion = 0;
        // Read the installed version code
        try {
            PackageInfo packageInfo = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0);
            // Only the low 32 bits of the long version code are kept. For example, 0x1000000C8
            // becomes 200. If the lookup fails, the installed version stays 0.
            if(packageInfo != null)
                installedPlatformVersion = (int)(PackageInfoCompat.getLongVersionCode(packageInfo) & 0xFFFFFFFFL);
        } catch (Exception e) {
            //Package not found
            e.printStackTrace();
        }

        // Apply update actions when no version was stored yet or
        // the installed version differs from the stored one
        if(storedPlatformVersion == -1 ||
                installedPlatformVersion != storedPlatformVersion) {
            for (UpdateActionInfo updateActionInfo : checker.updateActions) {
                // An action runs when stored < versionCode <= installed. With stored 150 and
                // installed 210, action 200 runs. With stored 200 it does not. With stored -1,
                // every action up to the installed version runs.
                if (updateActionInfo.versionCode > storedPlatformVersion &&
                        updateActionInfo.versionCode <= installedPlatformVersion) {
                    // A failing action is logged and does not stop the remaining actions or the
                    // version save below.
                    try {
                        updateActionInfo.action.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Save current version of the app
        if(installedPlatformVersion != storedPlatformVersion) {
            // If the package lookup failed, 0 is stored here. On the next launch with a readable
            // version, actions in (0, installed] become eligible again.
            preferencesManager.putInt(installedPlatformVersion, PREFERENCES_UPDATE, PREFERENCES_CURRENT_PLATFORM_VERSION);
        }

    }

    private static final String PREFERENCES_UPDATE = "iris-update-checker-prefs";
    private static final String PREFERENCES_CURRENT_PLATFORM_VERSION = "current.platform.version";

    public AppUpdateChecker() {
        this.updateActions = new ArrayList<>();
    }

    /**
     * Container for a list of migration tasks
     */
    public final ArrayList<UpdateActionInfo> updateActions;
    //</editor-fold>
}
