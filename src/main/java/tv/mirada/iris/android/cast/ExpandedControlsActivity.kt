/*
 * Cast expanded-controller screen built on the Cast framework's ExpandedControllerActivity, adding
 * next and previous buttons, a RemoteMediaClient callback and a broadcast receiver. Its lifecycle
 * overrides and helpers are external and bodied through JNI, so Kotlin holds only the state they
 * share: the buttons, the next and previous MediaInfo fields, the title formatter and the
 * callback. The companion's init runs ClassInitializer.onInitialize for the class when it is
 * loaded, before any instance exists.
 */
package tv.mirada.iris.android.cast

import loader.ClassInitializer
import loader.ResourceLookup

import android.content.BroadcastReceiver
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.widget.Button

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

import org.json.JSONObject

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.Recording

class ExpandedControlsActivity : ExpandedControllerActivity() {
	/**
	 * lateinit: reading it before it is assigned throws UninitializedPropertyAccessException.
	 */
	private lateinit var broadcastReceiver: BroadcastReceiver
	/**
	 * Public and nullable, so code outside the class can read or replace the buttons; both stay
	 * null until assigned.
	 */
	var next: Button? = null
	var prev: Button? = null
	private var nextMediaInfo: MediaInfo? = null
	private var prevMediaInfo: MediaInfo? = null
	private var formatter: CastTitleFormatter? = null
	var callback: RemoteMediaClient.Callback? = null

	private val SAFETY_MARGIN: Float

	init {
		// The margin is chosen from a runtime lookup value
		val flag = ResourceLookup.get(1)
		// Negative lookup values give 85.0f, zero gives 85.0017f and any positive value gives
		// 2.0698353E14f; for example get(1) returning 0 sets 85.0017f.
		SAFETY_MARGIN = if (flag >= 0) (if (flag != 0) 2.0698353E14f else 85.0017f) else 85.0f
	}

	companion object {
		private const val TAG = ""

		init {
			ClassInitializer.onInitialize(ExpandedControlsActivity::class.java)
		}
	}

	private external fun buildMediaData(title: String?, subtitle: String?, image: String?): MediaMetadata?

	private external fun buildMediaInfo(title: String?, subtitle: String?, image: String?, customData: JSONObject?): MediaInfo?

	private external fun buildMediaLoadOptions(customData: JSONObject?): MediaLoadOptions?

	private external fun changeSeekTime()

	/**
	 * Either neighbour may be null; recordingsLoaded takes the same previous and next pair for
	 * recordings.
	 */
	private external fun contentsLoaded(prevEpisode: Content?, nextEpisode: Content?)

	private external fun createButtons(type: String?, textButton: Int, drawable: Drawable?): Button?

	private external fun createCallback(): RemoteMediaClient.Callback?

	private external fun doBingeRequest(episode: Content?): Result<*, *>?

	private external fun getMediaInfo(): MediaInfo?

	private external fun getNextPrevEpisode(customData: JSONObject?)

	/**
	 * Star projections accept a Result with any type arguments, such as the one doBingeRequest
	 * returns.
	 */
	private external fun handleContentResult(result: Result<*, *>?)

	private external fun hideSeekBar()

	private external fun loadNextEpisode(mediaInfo: MediaInfo?, remoteMediaClient: RemoteMediaClient?)

	private external fun moreThan1AudioAvailable(mediaInfo: MediaInfo?): Boolean

	private external fun recordingsLoaded(prevEpisode: Recording?, nextEpisode: Recording?)

	private external fun refreshMediaInfo()

	/**
	 * Send info to metrix
	 */
	private external fun reportTransitionToMetrix()

	private external fun setBingeWatch(remoteMediaClient: RemoteMediaClient?)

	private external fun setCaptionButtonActivated(isActivated: Boolean)

	/**
	 * recordingId is a nullable Long, so it is boxed and may be passed as null.
	 */
	private external fun setData(nextCustomData: JSONObject?, contentId: String?, recordingId: Long?,
								 content: Content?, deliveryId: String?): MediaInfo?

	private external fun setImageViewSizes()

	private external fun setSeek10ButtonsVisible(isLive: Boolean)

	private external fun subtitleIsAvailable(mediaInfo: MediaInfo?): Boolean

	/**
	 * The only public method here that is not a lifecycle override.
	 */
	external fun episodesError()

	/**
	 * onCreate
	 *
	 * @param savedInstanceState bundle
	 */
	public external override fun onCreate(savedInstanceState: Bundle?)

	/**
	 * onCreateOptionsMenu
	 *
	 * @param menu menu
	 * @return boolean
	 */
	external override fun onCreateOptionsMenu(menu: Menu): Boolean

	/**
	 * onDestroy
	 */
	public external override fun onDestroy()

	/**
	 * onUserInteraction
	 */
	external override fun onUserInteraction()
}
