/*
 * Drives PlayerHelperPlayDeliveryResultListener.onSuccess for a VOD and checks whether playback
 * starts at once or waits for a resume prompt, and which bookmark it finally starts with. Every
 * start reaches the listener's onPlayDelivery, which appends its bookmark to played, so the list
 * records both the order of starts and whether a start happened. When a prompt is expected, the
 * test clicks a button of the latest AlertDialog and then idles the main looper so the work posted
 * by the click runs before anything is asserted. The host fragment is built once per test and
 * shared by every play call.
 */
package tv.mirada.iris.android.androidcomponents.utility

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.shared.brireria.wrapper.PlaybackEventInfo

/** The resume prompt of a bookmarked VOD: when it is asked, and what each answer plays. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookmarkResumePromptTest {

    /** The bookmarks that the player was asked to start from, in order (null: from the start). */
    private val played = mutableListOf<Bookmark?>()

    /**
     * The same object is given both to PlayerHelper and to the result listener, so a start taken
     * through either path lands in played; start-over calls are ignored.
     */
    private val listener = object : PlayerHelper.PlayerHelperListener {
        override fun onPlayDelivery(
            contentDelivery: ContentDelivery?, recording: Recording?, bookmark: Bookmark?, playable: Playable?,
            fragment: Fragment?, extendedInfoListener: PlaybackContinuityHelper.OnExtendedInfoChangedListener?,
            label: String?, autoPlay: Boolean
        ) {
            // Appends null as well, and null is how a start from the beginning shows up in played.
            played += bookmark
        }

        override fun onStartOver(
            contentId: String?, playbackId: String?, event: Event?, playable: Playable?, fragment: Fragment?,
            restart: Boolean, position: Int
        ) = Unit
    }

    /**
     * Lazy, so the activity exists only once play is first called; the AppCompat theme is set
     * before setup because AppCompatActivity needs one, and commitNow attaches the fragment
     * synchronously so it is ready when it is passed on.
     */
    private val host: Fragment by lazy {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat) }.setup().get()
        Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, "host").commitNow() }
    }

    /**
     * listOfNotNull turns a null bookmark into an empty bookmark list, and resume is the flag that
     * decides whether a prompt may be asked. onSuccess is called directly, so the decision runs
     * without any request being made.
     */
    private fun play(bookmark: Bookmark?, resume: Boolean) = PlayerHelperPlayDeliveryResultListener(
        PlaybackEventInfo.PlaybackType.VOD, PlayerHelper(host, listener, null), listener,
        VODProgramme().apply { id = "vod1" }, null, listOfNotNull(bookmark), null, null, null, resume, host, null, null,
        null, true
    ).onSuccess()

    /**
     * The position is set after construction; a position of 0 is the case the second test treats
     * as nothing to resume.
     */
    private fun bookmark(position: Int) = Bookmark(contentId = "vod1").apply { this.position = position }

    @Test
    fun aBookmarkedPositionIsOfferedFirstResumeStartsThereAndStartOverFromTheBeginning() {
        val bookmark = bookmark(1500)
        play(bookmark, true)
        // With position 1500 and resume true, the prompt is shown and nothing has been played
        // until it is answered.
        assertEquals(emptyList<Bookmark?>(), played)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Without idling, the start posted by the click would not have run yet and played would
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle()
        // The positive answer resumes with the very same bookmark object, and its position of 1500
        // is left unchanged.
        assertSame(bookmark, played.single())
        assertEquals(1500, played.single()!!.getPosition())

        // The same bookmark is played again, and the latest dialog is now the new prompt rather
        // than the answered one.
        play(bookmark, true)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The negative answer starts over, so onPlayDelivery gets null, which becomes the second
        // entry of played.
        assertNull(played.last())
    }

    @Test
    fun withoutABookmarkedPositionOrWithoutResumeAskedPlaybackStartsAtOnce() {
        play(null, true)
        val atZero = bookmark(0)
        play(atZero, true)
        val notAsked = bookmark(1500)
        play(notAsked, false)
        // No dialog is shown in any of the three cases: no bookmark, a bookmark at 0, or resume
        // not asked.
        assertNull(ShadowDialog.getLatestDialog())
        // Each call starts at once with what it was given; the bookmark at 0 is passed through
        // rather than dropped, so only the prompt is skipped.
        assertEquals(listOf(null, atZero, notAsked), played)
    }
}
