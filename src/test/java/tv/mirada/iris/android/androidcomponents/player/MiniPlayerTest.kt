package tv.mirada.iris.android.androidcomponents.player

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.comms.concurrency.ConcurrencyApiClient
import tv.mirada.iris.android.androidinterface.comms.concurrency.PlaybackConcurrencyError
import tv.mirada.iris.android.androidinterface.comms.concurrency.Reservation
import tv.mirada.iris.android.androidinterface.comms.concurrency.PlaybackConcurrencyRetrofitService
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.domain.playback.CreatePlaybackConcurrencyReservationUseCase
import tv.mirada.iris.android.utilities.SystemCurrentTime
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.elements.ads.AdsComponentHandheld
import tv.mirada.iris.uiframework.components.ads.AdsMiniPlayerController
import tv.mirada.iris.uiframework.components.ads.AdsParentalController

/**
 * The mini player while browsing: the home page's video banner plays its video in a mini player
 * (the banner's player controller, as AdViewHolder drives it; the banner starts it by itself only
 * when the dynamic configuration's tvads.video.autoplay.enabled is on). The banner's stream names
 * no content, so it reserves nothing; the player takes it as far as StreamingPlayerAsset, which
 * wants an id that banner streams don't carry. Streams that name their content are reserved first
 * with the platform; the stand-in allows two at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class MiniPlayerTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppDriver.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val app = AppDriver()

    @After
    fun stopApp() {
        app.stop()
        backend.data.getAsJsonObject("reservations").getAsJsonArray("items").run { while (size() > 0) remove(0) }
        backend.data.getAsJsonArray("banners")[1].asJsonObject.remove("video")
    }

    @Test
    fun theHomeBannersVideoOpensTheMiniPlayerWithAPlayerForItsStream() {
        app.logIn("ben", "ben123")
        val fragment = playBannerVideo()

        val presenter = fragment.presenter as BasicPlayerUIPresenter
        app.awaitTrue { presenter.player != null }
        assertEquals(backend.url() + "media/vod1.wav", presenter.streamUrl)
        assertTrue(fragment.errorLayout?.visibility != View.VISIBLE)
    }

    @Test
    fun aLaterPlayRequestMadeBeforeThePlayerShowsIsTheOnePlayedInOnePlayer() {
        // A second banner with a video of its own.
        backend.data.getAsJsonArray("banners")[1].asJsonObject.addProperty("video", true)
        app.logIn("ben", "ben123")
        val banners = banners()
        val (first, second) = banners.adapter.items.mapNotNull { it.video?.playable }
        banners.findViewById<FrameLayout>(R.id.adsBannerVideo).visibility = View.VISIBLE
        fun players() = app.activity.supportFragmentManager.fragments.filterIsInstance<MinimalPlayerUIFragment>()
        fun played(player: MinimalPlayerUIFragment) = (player.presenter as BasicPlayerUIPresenter).streamUrl

        // Both requests come while the screen is paused: one player is added, for the later one.
        val whilePaused = MiniPlayerViewHandheld(app.activity, R.id.adsBannerVideo)
        app.controller.pause()
        whilePaused.playContent(first, false, true, false, 0)
        whilePaused.playContent(second, false, true, false, 0)
        app.controller.resume()
        app.awaitTrue { players().isNotEmpty() && played(players().single()) != null }
        assertEquals(backend.url() + "media/vod3.wav", played(players().single()))

        // The player's fragment is added as the screen pauses; the request made before it resumes
        // is the one it plays.
        val beforeResume = MiniPlayerViewHandheld(app.activity, R.id.adsBannerVideo)
        beforeResume.playContent(first, false, true, false, 0)
        app.controller.pause()
        beforeResume.playContent(second, false, true, false, 0)
        app.controller.resume()
        app.awaitTrue { players().size == 2 && players().all { played(it) != null } }
        assertEquals(backend.url() + "media/vod3.wav", played(players().last()))
    }

    @Test
    fun aStreamIsReservedUntilTheUsersLimitThenRefused() {
        // The rule under the players' playback (BasicPlayerUIPresenter.playItem): the platform
        // reserves the stream first, and the limit's refusal shows the code's message.
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        val reservations = CreatePlaybackConcurrencyReservationUseCase(AndroidIrisInterface.playbackConcurrencyService!!)
        val heard = mutableListOf<Any>()
        val listener = object : CreatePlaybackConcurrencyReservationUseCase.ReservationListener {
            override fun onReservationError(error: PlaybackConcurrencyError) { heard += error }
            override fun onReservationCreated(reservation: Reservation) { heard += reservation }
        }

        reservations.execute("c1", listener)
        val created = heard.single() as? Reservation
        assertEquals(
            listOf(created?.id), heldStreams().map { it.asJsonObject["id"].asString })
        // Another device of the user takes the second of the user's two streams.
        otherDevice("hw-ben-tablet").checkConcurrency("c2")
        heard.clear()
        reservations.execute("vod1", listener)
        assertTrue("$heard", heard.single() is PlaybackConcurrencyError.ConcurrencyError)
        assertEquals(2, heldStreams().size())
    }

    /** Plays the home page banner's video as the banner's player does. */
    private fun playBannerVideo(): MinimalPlayerUIFragment {
        val banners = banners()
        val video = banners.adapter.items.first { it.video != null }.video!!.playable!!
        val container = banners.findViewById<FrameLayout>(R.id.adsBannerVideo)

        val controller = AdsMiniPlayerController(MiniPlayerViewHandheldFactory(app.activity),
            AdsParentalController(AndroidIrisInterface.parentalControl, UseCaseAssembler.getEpgEventsUseCase()))
        controller.setup({ controller.play(video, 0) }, { _, _ -> }, container, false)
        container.visibility = View.VISIBLE

        app.awaitTrue { miniPlayer(container) != null }
        return miniPlayer(container)!!
    }

    /** The home page's banners, scrolled to (the slider is the page's fourth component). */
    private fun banners(): AdsComponentHandheld {
        app.awaitTrue { app.texts().contains("On now") }
        app.awaitOnPage(3) { app.adsComponents().any { it.adapter.items.isNotEmpty() } }
        return app.adsComponents().first { it.adapter.items.isNotEmpty() }
    }

    private fun miniPlayer(container: ViewGroup): MinimalPlayerUIFragment? =
        app.activity.supportFragmentManager.fragments.filterIsInstance<MinimalPlayerUIFragment>()
            .firstOrNull { it.view?.parent === container }

    /** The user's other device, through the app's own reservation client. */
    private fun otherDevice(hardwareId: String) = ConcurrencyApiClient(hardwareId, SystemCurrentTime(0),
        Iso3CodeLanguageProviderImpl("eng"),
        RetrofitServiceFactory(PlaybackConcurrencyRetrofitService::class.java, emptyList(), AndroidIrisInterface.irisPlatform!!)).apply {
        setBaseUrl(AndroidIrisInterface.irisPlatform!!.connectionSettings.baseUrl)
        onUserLoggedIn(AndroidIrisInterface.userService!!.currentUser!!)
    }

    private fun heldStreams() = backend.data.getAsJsonObject("reservations").getAsJsonArray("items")

}
