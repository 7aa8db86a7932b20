/*
 * Tracks the player's available tracks and the one selected for each track type, and resolves
 * selections that were asked for before any track list existed. While the list is empty,
 * setSelectedTrack and selectTrackByLanguage only record a pending id or language. updateTracks
 * uses those pending values on the first non-empty list and otherwise falls back to
 * PlayerTracksPreferences through findTrack. On later lists it carries each selection over by id,
 * then by language. clearTracks wipes tracks, selections and pending choices, so the next list
 * counts as the first again. Listeners get onTracksChanged for each new list, then
 * onTrackSelectionChanged only when a selection was made, switched to another track or dropped.
 */
package tv.mirada.iris.android.player

import tv.mirada.iris.uiframework.player.PlayerTracksPreferences

class TracksManager(mTracksPreferences: PlayerTracksPreferences) :
    ITracksManager {

    /**
     * The preferences are kept only as ITracksManager.TracksPreferences, so the constructor
     * argument must implement that interface. Only getPreferredTrack is read, and only when the
     * first track list arrives.
     */
    private val tracksPreferences: ITracksManager.TracksPreferences = mTracksPreferences

    private val listeners = mutableSetOf<ITracksManager.Listener>()

    private val tracks = ArrayList<Player.Track>()
    /**
     * Holds at most one entry per type. A missing key means nothing is selected for that type,
     * which for subtitles means they are off.
     */
    private val selectedTracks = LinkedHashMap<Player.TrackType, Player.Track>()
    /**
     * Track ids waiting for a list that contains them, removed once matched. A key mapped to null
     * means the type was explicitly turned off, which is not the same as having no key.
     */
    private val preferredTrackIds = LinkedHashMap<Player.TrackType, String?>()
    /**
     * Languages requested while no tracks were known. Entries stay until clearTracks, but only the
     * first list reads them, and only for a type with no id entry.
     */
    private val preferredLanguages = LinkedHashMap<Player.TrackType, String>()

    private fun notifyTrackSelectionChanged() {
        selectedTracks.size

        // copy set in case listeners are added/removed while notifying
        for (listener in listeners.toSet()) {
            listener.onTrackSelectionChanged()
        }
    }

    override fun removeListener(listener: ITracksManager.Listener) {
        listeners.remove(listener)
    }
    /**
     * Clears the pending choices along with the tracks and notifies no one, so the next
     * updateTracks can only pick selections from PlayerTracksPreferences.
     */
    override fun clearTracks() {
        tracks.clear()
        selectedTracks.clear()

        preferredTrackIds.clear()
        preferredLanguages.clear()
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it also changes what
     * updateTracks compares against.
     */
    override fun getTracks(): ArrayList<Player.Track> {
        return tracks
    }
    /**
     * This is also the live map, and getSelectedTrack reads the same entries.
     */
    override fun getSelectedTracks(): LinkedHashMap<Player.TrackType, Player.Track> {
        return selectedTracks
    }

    override fun updateTracks(newTracks: List<Player.Track>) {
        // Lists are compared element by element. An identical list skips all work and
        // notifications. An empty list arriving while none is known also returns here, which
        // leaves the pending choices in place.
        if (tracks == newTracks) {
            return
        }

        var tracksChanged = false

        // if this is the first time we receive the tracks list here, check if persisted data
        if (this.tracks.isEmpty()) {
            // Selections only exist once a list is known, because setSelectedTrack and
            // selectTrackByLanguage only record pending values while tracks is empty.
            assert(selectedTracks.isEmpty())

            for (trackType in Player.TrackType.values()) {
                val hasPreference = preferredTrackIds.containsKey(trackType)
                        || preferredLanguages.containsKey(trackType)

                if (hasPreference) {
                    // try to get preferred track by id
                    if (preferredTrackIds.containsKey(trackType)) {
                        if (preferredTrackIds[trackType] != null) {
                            val track = newTracks.firstOrNull {
                                it.type == trackType
                                        && it.id == preferredTrackIds[trackType]
                            }

                            if (track != null) {
                                selectedTracks[track.type] = track
                                preferredTrackIds.remove(trackType)
                                tracksChanged = true
                            }
                        }
                    } else { // try to get preferred track by language
                        // The match ignores case and the first one wins. The language entry is not
                        // removed here.
                        val track = newTracks.firstOrNull {
                            it.type == trackType
                                    && it.language.equals(preferredLanguages[trackType], true)
                        }

                        if (track != null) {
                            selectedTracks[track.type] = track
                            tracksChanged = true
                        }
                    }
                }

                // if we could not get a preferred language anyway, try getting the one from preferences
                if (!selectedTracks.containsKey(trackType)) {
                    // A null preferred id here came from setSelectedTrack(type, null) before any
                    // tracks were known. Skipping the fallback keeps the type off.
                    if (preferredTrackIds.containsKey(trackType)) {
                        if (preferredTrackIds[trackType] == null) {
                            continue
                        }
                    }

                    // Example: AUDIO has no pending choice, the preferences give "fr" and only
                    // "en" audio exists, so findTrack returns the first audio track.
                    val track = findTrack(
                        newTracks, trackType,
                        tracksPreferences.getPreferredTrack(trackType)
                    )
                    if (track != null) {
                        selectedTracks[trackType] = track
                        tracksChanged = true
                    }
                }
            }
        } else {
            // get the previously selected tracks for each type (if no manual selection, this is done below by deduction)
            for (trackType in Player.TrackType.values()) {
                // A pending id kept from an earlier list wins over the current selection as soon
                // as its track shows up again.
                if (preferredTrackIds.containsKey(trackType)
                    && preferredTrackIds[trackType] != null
                ) {
                    val track = newTracks.firstOrNull {
                        it.type == trackType
                                && it.id == preferredTrackIds[trackType]
                    }

                    if (track != null) {
                        selectedTracks[track.type] = track
                        preferredTrackIds.remove(trackType)
                        tracksChanged = true
                    }
                }

                if (selectedTracks.containsKey(trackType)) {
                    val track = newTracks.firstOrNull {
                        it.type == trackType
                                && it.id == selectedTracks[trackType]!!.id
                    }

                    // the same exact track type is in the list
                    if (track != null) {
                        // When the same id is found, a differing new instance replaces the stored
                        // one, but this does not count as a selection change.
                        if (track != selectedTracks[trackType]) {
                            selectedTracks[trackType] = track
                        }
                    } else {
                        // We might have stored another track with the same language
                        // Try to find it and associate it to this track type, if we can't, disable it
                        val track = findTrack(
                            newTracks, trackType,
                            selectedTracks[trackType]!!.language
                        )

                        // The old track's language is non-null, so findTrack returns the first
                        // track of the type when no language matches, and the selection is only
                        // dropped when the type is absent. Example: with selected audio a1 "en", a
                        // new list holding a2 "en" and a3 "fr" selects a2.
                        if (track != null) {
                            selectedTracks[trackType] = track
                        } else {
                            // Keeping the lost id pending lets the pending-id check at the start
                            // of this loop restore the track if a later list contains it.
                            selectedTracks[trackType]?.let {
                                preferredTrackIds[trackType] = it.id
                            }
                            selectedTracks.remove(trackType)
                        }

                        tracksChanged = true
                    }
                } else {
                    // Marks subtitles as off with a null id, so the fallback is skipped if an
                    // empty list arrives and the next list counts as the first. It also overwrites
                    // a pending subtitle id that this list did not match.
                    if (trackType == Player.TrackType.SUBTITLE) {
                        // if no selected track for this type that means the user has stopped the subtitle
                        preferredTrackIds[trackType] = null
                    }
                }
            }
        }

        // Contents are swapped in place, so a reference obtained from getTracks sees the new
        // tracks.
        tracks.clear()
        tracks.addAll(newTracks)
        tracks.size

        // copy set in case listeners are added/removed while notifying
        for (listener in listeners.toSet()) {
            listener.onTracksChanged()
        }

        // Listeners hear about the new list before they hear about the selection change.
        if (tracksChanged) {
            notifyTrackSelectionChanged()
        }
    }
        /**
         * With no list yet, the id (or null for off) is stored for updateTracks and no one is
         * notified. Otherwise an id unknown for this type is ignored, and null removes the
         * selection without recording anything pending.
         */
        override fun setSelectedTrack(trackType: Player.TrackType, trackId: String?) {
        var tracksChanged = false
        if (tracks.isEmpty()) {
            preferredTrackIds[trackType] = trackId
        } else {
            if (trackId != null) {
                val track = tracks.find {
                    it.id == trackId
                            && it.type == trackType
                }

                if (track != null) {
                    if (selectedTracks[trackType] != track) {
                        selectedTracks[trackType] = track
                        tracksChanged = true
                    }
                }
            } else {
                if (selectedTracks.remove(trackType) != null) {
                    tracksChanged = true
                }
            }
        }

        if (tracksChanged) {
            notifyTrackSelectionChanged()
        }
    }
    /**
     * Before a list exists, the language is stored for the first updateTracks, which picks the
     * first matching track. With a list, the loop keeps the last track of the type whose non-empty
     * language matches, ignoring case. No match leaves the selection as it is and notifies no one.
     */
    override fun selectTrackByLanguage(trackType: Player.TrackType, language: String) {
        if (tracks.isEmpty()) {
            preferredLanguages[trackType] = language
        } else {
            var tracksChanged = false
            var trackId: String? = null
            for (track in getTracksOfType(trackType)) {
                val lTrackId = track.id
                val lTrackLanguage = track.language
                if (lTrackLanguage.isNotEmpty()
                    && lTrackLanguage.equals(language, true)
                ) {
                    trackId = lTrackId
                }
            }

            if (trackId != null) {
                val track = tracks.find {
                    it.id == trackId
                            && it.type == trackType
                }
                if (track != null) {
                    if (selectedTracks[trackType] != track) {
                        selectedTracks[trackType] = track
                        tracksChanged = true
                    }
                }
            }

            if (tracksChanged) {
                notifyTrackSelectionChanged()
            }
        }
    }
    override fun getSelectedTrack(trackType: Player.TrackType): Player.Track? {
        return selectedTracks[trackType]
    }

    /**
     * Builds a fresh list on every call, so changing it does not affect the manager.
     */
    override fun getTracksOfType(trackType: Player.TrackType): ArrayList<Player.Track> =
        ArrayList(tracks.filter { it.type == trackType })

    companion object {
        // Example: SUBTITLE with "de" and only an "en" subtitle returns the "en" one, because
        // langCode is non-null. SUBTITLE with null returns null. AUDIO or VIDEO with null returns
        // the first track of that type, or null if there is none.
        fun findTrack(
            tracks: List<Player.Track>,
            type: Player.TrackType,
            langCode: String?
        ): Player.Track? {
            val track = if (langCode != null) {
                tracks.firstOrNull { it.type == type && it.language.equals(langCode, true) }
            } else null

            if (track != null) {
                return track
            }

            var firstTrackOfType = tracks.firstOrNull { it.type == type }

            if (type == Player.TrackType.AUDIO
                || type == Player.TrackType.VIDEO
                || langCode != null
            ) {
                return firstTrackOfType
            }

            return null
        }
    }
}
