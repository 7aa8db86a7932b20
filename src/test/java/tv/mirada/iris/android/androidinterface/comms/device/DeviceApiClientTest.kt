/*
 * Builds DeviceApiClient from the backend rule's factory and settings, calls init, and gets a
 * session token for user u1 before each test. The device list is read with that token and checked
 * for ids and for the concrete type of the first device. Provisioning three new devices in a row
 * shows where the user's device limit stops further provisioning.
 */
package tv.mirada.iris.android.androidinterface.comms.device

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.comms.register.DeviceRetrofitService
import tv.mirada.iris.android.androidinterface.model.PVR
import tv.mirada.iris.android.androidinterface.model.provisioning.DeviceProvisionError

/** The user's devices and OTT provisioning against the stand-in. */
class DeviceApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: DeviceApiClient
    private lateinit var token: String

    @Before
    fun setUp() {
        client = DeviceApiClient(backend.factory(DeviceRetrofitService::class.java), backend.platform.connectionSettings)
        // init runs before any request.
        client.init()
        token = backend.sessionOf("u1")
    }

    @Test
    fun deviceListHoldsTheUsersDevices() {
        val devices = client.fetchDeviceList(token).data!!

        assertEquals(listOf("d1", "d2", "d3"), devices.map { it.deviceId })
        // The first device is a PVR, so the list holds subclasses rather than one plain device
        // type.
        assertEquals(PVR::class.java, devices[0].javaClass)
    }

    @Test
    fun provisioningStopsAtTheDeviceLimit() {
        // The three requests run in order, so the limit is reached on the third.
        val results = listOf("new-1", "new-2", "new-3").map { client.provisionOttDevice(token, it, "ref") }

        // Two slots remain, so the first two requests succeed and the third gets
        // NO_MORE_ALLOCATED_SLOTS_REMAINING.
        assertEquals(listOf(null, null, DeviceProvisionError.NO_MORE_ALLOCATED_SLOTS_REMAINING), results.map { it.error })
        // Each successful provisioning returns the id it was given.
        assertEquals(listOf("new-1", "new-2"), results.take(2).map { it.data!!.provisionId })
    }
}
