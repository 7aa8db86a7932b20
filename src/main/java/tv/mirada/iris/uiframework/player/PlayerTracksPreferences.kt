/*
 * Gives the player's tracks manager the active profile's preferred audio or subtitle track. It
 * returns null when no profile is active or the track type is neither audio nor subtitle.
 */
package tv.mirada.iris.uiframework.player

import tv.mirada.iris.android.player.ITracksManager
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.domain.profile.ActiveProfileUseCase

class PlayerTracksPreferences(private val activeProfileUseCase: ActiveProfileUseCase) :
        ITracksManager.TracksPreferences {
    override fun getPreferredTrack(trackType: Player.TrackType): String? {
        val userProfile = activeProfileUseCase.activeProfile ?: return null
        return when (trackType) {
            Player.TrackType.AUDIO -> userProfile.audioTrack
            // A stored subtitle value of "UNSET", in any letter case such as "unset", counts as no
            // preference and yields null.
            Player.TrackType.SUBTITLE -> if (userProfile.subtitleTrack != null && !"UNSET".equals(
                            userProfile.subtitleTrack, ignoreCase = true))
                userProfile.subtitleTrack
            else
                null
            else -> null
        }
    }
}
