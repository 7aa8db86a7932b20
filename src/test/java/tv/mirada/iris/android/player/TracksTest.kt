package tv.mirada.iris.android.player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.androidinterface.service.RunningApp
import tv.mirada.iris.android.player.Player.Track
import tv.mirada.iris.android.player.Player.TrackType.AUDIO
import tv.mirada.iris.android.player.Player.TrackType.SUBTITLE
import tv.mirada.iris.android.player.Player.TrackType.VIDEO
import tv.mirada.iris.domain.profile.ActiveProfileUseCase
import tv.mirada.iris.uiframework.player.PlayerTracksPreferences

/**
 * Audio and subtitle tracks: the player screen's TracksManager over the active profile's
 * preferences (PlayerTracksPreferences), against the backend stand-in's profiles.
 */
@RunWith(RobolectricTestRunner::class)
class TracksTest {

    @get:Rule
    val app = RunningApp()

    private val english = Track("a-en", AUDIO, "eng")
    private val spanish = Track("a-es", AUDIO, "SPA")
    private val spanishSubtitles = Track("s-es", SUBTITLE, "spa")
    private val video = Track("v", VIDEO)

    private fun tracksFor(profileId: String?): TracksManager {
        val activeProfile = ActiveProfileUseCase(AndroidIrisInterface.profileService as ProfileRepository)
        if (profileId != null) runBlocking(Dispatchers.IO) {
            // One log-in a test: another drops the user while the first session's user refresh runs,
            // which is then sent without a session, refused, and logs the user out (profiles cleared).
            if (!AndroidIrisInterface.userService!!.isLoggedIn()) app.login()
            (AndroidIrisInterface.profileService as ProfileRepository).fetchProfileList()
            activeProfile.activateProfile(profileId)
        }
        return TracksManager(PlayerTracksPreferences(activeProfile))
    }

    @Test
    fun theFirstTrackListFollowsTheProfileAndUnsetSubtitlesStayOff() {
        // Ana (p1): Spanish audio, subtitles UNSET.
        val ana = tracksFor("p1")
        ana.updateTracks(listOf(english, spanish, spanishSubtitles, video))
        assertEquals(spanish, ana.getSelectedTrack(AUDIO))
        assertNull(ana.getSelectedTrack(SUBTITLE))
        assertEquals(video, ana.getSelectedTrack(VIDEO))
        // Kids (p2): Spanish subtitles; a choice made before the tracks arrive wins over the profile.
        val kids = tracksFor("p2")
        kids.setSelectedTrack(AUDIO, "a-en")
        kids.updateTracks(listOf(english, spanish, spanishSubtitles, video))
        assertEquals(english, kids.getSelectedTrack(AUDIO))
        assertEquals(spanishSubtitles, kids.getSelectedTrack(SUBTITLE))
    }

    @Test
    fun aLostTrackIsReplacedByItsLanguageAndALostSubtitleReturnsWithItsTrack() {
        val tracks = tracksFor(null)
        // No profile: the first audio, no subtitles.
        tracks.updateTracks(listOf(english, spanish, spanishSubtitles))
        assertEquals(english, tracks.getSelectedTrack(AUDIO))
        assertNull(tracks.getSelectedTrack(SUBTITLE))
        val englishHd = Track("a-en-hd", AUDIO, "ENG")
        tracks.updateTracks(listOf(spanish, englishHd, spanishSubtitles))
        assertEquals(englishHd, tracks.getSelectedTrack(AUDIO))
        assertNull(tracks.getSelectedTrack(SUBTITLE))
        // With no track of its language, audio falls back to the first one.
        tracks.updateTracks(listOf(spanish, spanishSubtitles))
        assertEquals(spanish, tracks.getSelectedTrack(AUDIO))
        // A chosen subtitle that leaves the list is dropped, and taken again when it returns.
        tracks.setSelectedTrack(SUBTITLE, "s-es")
        tracks.updateTracks(listOf(spanish))
        assertNull(tracks.getSelectedTrack(SUBTITLE))
        tracks.updateTracks(listOf(spanish, spanishSubtitles))
        assertEquals(spanishSubtitles, tracks.getSelectedTrack(SUBTITLE))
    }
}
