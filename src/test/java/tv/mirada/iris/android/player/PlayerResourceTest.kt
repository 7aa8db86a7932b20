package tv.mirada.iris.android.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.mirada.iris.android.player.assemblers.DefaultMediaConnectorAllocator
import tv.mirada.iris.android.player.assemblers.DefaultPlayerAssembler
import tv.mirada.iris.android.utilities.resourcemanager.IResourceRequest
import tv.mirada.iris.android.utilities.resourcemanager.IResourceRequest.Status
import tv.mirada.iris.android.utilities.resourcemanager.ResourceManager

/**
 * The app's one player handed to one screen at a time, with the resource manager that
 * InspireApplication builds: the newest request takes the player from the holder.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerResourceTest {

    @Test
    fun theNewestMatchingRequestTakesThePlayerAndTheHolderHearsItWasReleased() {
        val players = PlayerManager(RuntimeEnvironment.getApplication(), DefaultPlayerAssembler(RuntimeEnvironment.getApplication()), listOf("PRIMARY_PLAYER"))
        val manager = ResourceManager(PlayerResourceAllocator(players, DefaultMediaConnectorAllocator()))
        // The main player (1) and the mini player (2), as BasicPlayerUIPresenter asks.
        val main = PlayerResourceRequest(1, 1)
        val mini = PlayerResourceRequest(2, 2)
        val heard = mutableListOf<String>()
        main.listeners += object : IResourceRequest.Listener {
            override fun onAcquired() { heard += "acquired" }
            override fun onReleased() { heard += "released" }
        }

        assertTrue(manager.acquire(main))
        assertEquals(Status.ACQUIRED, main.status)
        assertSame(players.playerCache["PRIMARY_PLAYER"], (main.resource as PlayerResource).player)
        assertTrue(manager.acquire(mini))
        assertEquals(Status.RELEASED, main.status)
        assertNull(main.resource)
        assertSame(players.playerCache["PRIMARY_PLAYER"], (mini.resource as PlayerResource).player)
        assertEquals(listOf("acquired", "released"), heard)
        // A request that accepts no player kind of the device gets nothing and takes nothing.
        assertFalse(manager.acquire(PlayerResourceRequest(3, 4)))
        assertEquals(Status.ACQUIRED, mini.status)
        // Given back, the player is free for the next request.
        manager.release(mini)
        assertEquals(Status.CLOSED, mini.status)
        assertNull(mini.resource)
        assertTrue(manager.acquire(main))
        assertEquals(listOf("acquired", "released", "acquired"), heard)
    }
}
