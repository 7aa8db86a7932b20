/*
 * Feeds playback errors into the ExoPlayer wrapper's error helper and reads back the signal status
 * it publishes as a status, reason and error code triple. handleError takes a PlaybackException
 * that already carries a code, while reportError takes any other exception and has to pick a code
 * from its type; both also receive the source of the error. The second test shows state kept in
 * the helper: once a fault is shown, a repeat of it does not replace what is shown until an OK
 * status passes through the player's status observable.
 */
package tv.mirada.iris.android.player.exoplayer

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.mirada.iris.android.player.Player.SignalStatus.Reason
import tv.mirada.iris.android.player.Player.SignalStatus.Status
import tv.mirada.iris.android.player.assemblers.DefaultPlayerAssembler
import tv.mirada.iris.android.player.exoplayer.ManageExoPlayerErrorHelper.PlayerErrorSource.DRMSESSIONMANAGER
import tv.mirada.iris.android.player.exoplayer.ManageExoPlayerErrorHelper.PlayerErrorSource.OTHER
import tv.mirada.iris.android.player.downloads.IrisDownloadHelperStub

/**
 * How the ExoPlayer wrapper (as PlayerProxy makes it) turns playback errors into the signal status
 * that the player screens show.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerErrorTest {

    /**
     * Each test gets a new instance of this class and so a new player, so the signal status never
     * carries over between tests.
     */
    private val player = ExoPlayer(RuntimeEnvironment.getApplication(), IrisDownloadHelperStub(),
        DefaultPlayerAssembler(RuntimeEnvironment.getApplication()).getOfflineLicenseManager(), null, null)

    /**
     * Status, reason and code in one value, so each assertion checks all three together.
     */
    private fun shown() = Triple(player.signalStatus.status, player.signalStatus.reason, player.signalStatus.errorCode)

    @Test
    fun errorsAreSortedIntoNetworkDrmAndContentByCodeAndSource() {
        // The helper belongs to this player, so its calls write straight into player.signalStatus.
        val errors = player.errorHelper
        // A connection timeout has a code in ExoPlayer's IO range, so it is classed as NETWORK and
        // its code, 2002, is shown unchanged.
        errors.handleError(PlaybackException("io", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT), OTHER)
        assertEquals(Triple(Status.NO_VIDEO, Reason.NETWORK, 2002), shown())
        // 6004 is in the DRM range, so the reason is DRM.
        errors.handleError(PlaybackException("drm", null, PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED), OTHER)
        assertEquals(Triple(Status.NO_VIDEO, Reason.DRM, 6004), shown())
        // A parsing code, 3001, is neither network nor DRM and ends up as CONTENT.
        errors.handleError(PlaybackException("parse", null, PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED), OTHER)
        assertEquals(Triple(Status.NO_VIDEO, Reason.CONTENT, 3001), shown())
        // Outside the DRM range the DRM session manager's errors still count as DRM.
        errors.handleError(PlaybackException("drm", null, PlaybackException.ERROR_CODE_UNSPECIFIED), DRMSESSIONMANAGER)
        // 1000 is ExoPlayer's unspecified code; only the DRMSESSIONMANAGER source makes it DRM,
        // and the code is still shown as given.
        assertEquals(Triple(Status.NO_VIDEO, Reason.DRM, 1000), shown())
        // Errors raised outside the player get the code of their kind.
        errors.reportError(UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME), OTHER)
        // UnsupportedDrmException carries no playback code, so its type alone selects the DRM
        // scheme code.
        assertEquals(Triple(Status.NO_VIDEO, Reason.DRM, PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED), shown())
        // An HTTP 503 is shown as ExoPlayer's bad HTTP status code, not as 503, and counts as
        // NETWORK.
        errors.reportError(HttpDataSource.InvalidResponseCodeException(503, "unavailable", null, emptyMap(),
                DataSpec(Uri.parse("http://cdn/live.m3u8")), ByteArray(0)), OTHER)
        assertEquals(Triple(Status.NO_VIDEO, Reason.NETWORK, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS), shown())
        // An exception of no known kind falls back to the unspecified code with reason CONTENT.
        errors.reportError(IllegalStateException("setup"), OTHER)
        assertEquals(Triple(Status.NO_VIDEO, Reason.CONTENT, PlaybackException.ERROR_CODE_UNSPECIFIED), shown())
    }

    @Test
    fun aFaultIsReportedOnceUntilTheSignalIsBackToOk() {
        val errors = player.errorHelper
        val timeout = PlaybackException("io", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT)
        // First fault: the timeout is shown as NETWORK.
        errors.handleError(timeout, OTHER)
        // reportError still replaces it, so CONTENT is shown.
        errors.reportError(IllegalStateException("setup"), OTHER)
        // The same timeout again does not bring NETWORK back, because no OK has been seen since.
        errors.handleError(timeout, OTHER)
        assertEquals(Reason.CONTENT, player.signalStatus.reason)
        // Publishing OK by its name on the status observable resets the helper.
        player.statusObservable.notifyObservers(Status.OK.name)
        // After the OK, the same timeout is shown again.
        errors.handleError(timeout, OTHER)
        assertEquals(Reason.NETWORK, player.signalStatus.reason)
    }
}
