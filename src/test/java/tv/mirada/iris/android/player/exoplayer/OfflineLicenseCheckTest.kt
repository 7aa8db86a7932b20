package tv.mirada.iris.android.player.exoplayer

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.android.player.assemblers.DefaultPlayerAssembler
import tv.mirada.iris.android.player.downloads.IrisDownloadHelperStub
import tv.mirada.iris.android.player.model.PlayerAsset
import tv.mirada.iris.android.player.model.StreamingPlayerAsset
import tv.mirada.iris.android.player.offlineLicenses.storage.DatabaseLicenseStorage
import tv.mirada.iris.android.player.offlineLicenses.storage.SaveKeySetIdLambda

/**
 * The player's offline licence check (as PlayerProxy makes the player, with the app's licence
 * manager): a licence kept on the device is used; once removed, as after a licence error, it counts
 * as expired and a new one is asked for, which no licence server grants here.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineLicenseCheckTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val player = ExoPlayer(context, IrisDownloadHelperStub(),
        DefaultPlayerAssembler(context).getOfflineLicenseManager(), null, null)

    private fun asset() = StreamingPlayerAsset("movie1", "http://cdn/movie1.mpd", "Movie 1",
        PlayerAsset.Packaging.DASH, PlayerAsset.DRM.WV).apply {
        usesOfflineLicense = true
        licenseUrl = "http://licences/wv"
        licenseId = "movie1"
    }

    @Test
    fun aStoredLicenceIsUsedAndARemovedOneCountsAsExpired() {
        // The download stored the asset's licence on the device.
        val storage = DatabaseLicenseStorage(context)
        runBlocking(Dispatchers.IO) { SaveKeySetIdLambda(storage, "movie1", byteArrayOf(4, 2))() }
        storage.suspendedDatabase.close()

        val first = asset()
        runBlocking { player.checkOfflineLicense(this, first) }
        assertArrayEquals(byteArrayOf(4, 2), first.keySetId)
        assertEquals(Player.State.REALIZED, player.state)

        // A licence error removes the stored licence.
        runBlocking { player.refreshLicense(first) }

        val second = asset()
        runBlocking { player.checkOfflineLicense(this, second) }
        assertNull(second.keySetId)
    }
}
