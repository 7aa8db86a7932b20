/*
 * Supplies AndroidIrisInterface.hardwareId on each call, throwing when it is null.
 */
package tv.mirada.iris.android.androidinterface.service

internal class DeviceIdProvider : () -> String {

    override fun invoke(): String {
        return AndroidIrisInterface.hardwareId!!
    }

}
