/*
 * An exception that carries a DeviceStateErrorType beside its message; toString shows both.
 */
package tv.mirada.iris.android.hal

class DeviceStateException(
    val errorType: DeviceStateErrorType,
    override val message: String
) : Exception(message) {

    override fun toString(): String {
        return "DeviceStateException(type=$errorType, message=$message)"
    }
}
