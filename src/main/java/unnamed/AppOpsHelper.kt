package unnamed

import android.app.AppOpsManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * App-op checks that need API 29.
 */
object AppOpsHelper {

    /**
     * The mode of the picture-in-picture app op for [uid] and [packageName], e.g.
     * AppOpsManager.MODE_ALLOWED.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.Q)
    fun checkPictureInPictureOp(appOpsManager: AppOpsManager, uid: Int, packageName: String): Int =
        appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, uid, packageName)
}
