package tv.mirada.iris.android.player

/**
 * Keeps the tracks of the current playback and which of them is selected for each type.
 */
interface ITracksManager {

    /**
     * The profile's preferred track (a language code) for each type.
     */
    interface TracksPreferences {
        fun getPreferredTrack(trackType: Player.TrackType): String?
    }

    interface Listener {
        fun onTracksChanged()

        fun onTrackSelectionChanged()
    }

    fun removeListener(listener: Listener)

    fun clearTracks()

    fun getTracks(): ArrayList<Player.Track>

    fun getSelectedTracks(): LinkedHashMap<Player.TrackType, Player.Track>

    fun updateTracks(newTracks: List<Player.Track>)

    /**
     * Selects the track of [trackType] with [trackId]; null selects none.
     */
    fun setSelectedTrack(trackType: Player.TrackType, trackId: String?)

    fun selectTrackByLanguage(trackType: Player.TrackType, language: String)

    fun getSelectedTrack(trackType: Player.TrackType): Player.Track?

    fun getTracksOfType(trackType: Player.TrackType): ArrayList<Player.Track>
}
