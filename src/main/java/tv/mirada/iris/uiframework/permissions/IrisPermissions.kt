package tv.mirada.iris.uiframework.permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import tv.mirada.iris.assembler.Assemblers

/**
 * The storage permission that downloads need and the listeners of its requests. From Android 10
 * on, downloads go to the app's own storage and need no permission.
 */
class IrisPermissions private constructor() {

    private val listeners = LinkedHashSet<IrisPermissionListener>()

    private val permissions: Array<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) emptyArray()
        else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    fun hasPermissions(): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(Assemblers.applicationContext, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks for the permissions. No prompt can be shown from here (there is no activity to show
     * it), so the listeners hear at once: 1 when the permissions are already granted, 0 otherwise.
     */
    fun requestPermissions() {
        val status = if (hasPermissions()) 1 else 0
        listeners.toList().forEach { it.onPermissionResult(status) }
    }

    fun addListener(listener: IrisPermissionListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: IrisPermissionListener) {
        listeners.remove(listener)
    }

    companion object {
        private val sharedInstance by lazy { IrisPermissions() }

        @JvmStatic
        fun getInstance(): IrisPermissions = sharedInstance
    }
}
