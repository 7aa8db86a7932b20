package tv.mirada.iris.uiframework.permissions

/**
 * Told the result of a request for the permissions that downloads need: 1 when they were
 * granted, another value when they were not.
 */
interface IrisPermissionListener {

    fun onPermissionResult(status: Int)
}
