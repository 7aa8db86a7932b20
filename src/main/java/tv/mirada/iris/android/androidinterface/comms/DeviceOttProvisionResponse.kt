package tv.mirada.iris.android.androidinterface.comms

/**
 * The reply to provisioning an OTT device.
 */
class DeviceOttProvisionResponse : GenericResponse() {

    /** The id the platform gave this provisioning; set only when it was accepted. */
    var provisionId: String? = null

    var provisioningToken: String? = null

    @JvmField
    var ottDeviceId: String? = null

    fun isSuccess(): Boolean = !provisionId.isNullOrEmpty()
}
