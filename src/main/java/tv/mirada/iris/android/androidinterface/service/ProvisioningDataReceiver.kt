package tv.mirada.iris.android.androidinterface.service

/**
 * Service to handle the provisioning data reception.
 */
interface ProvisioningDataReceiver {

    /**
     * On provisioning success and data received.
     *
     * @param provisioningData Data received.
     */
    fun onDataReceived(provisioningData: String)

    /**
     * On provisioning error callback.
     *
     * @param error Error message.
     */
    fun onProvisioningError(error: String)
}
