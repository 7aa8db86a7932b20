package tv.mirada.iris.android.player.model

/**
 * A player's operational status report (PlayerOperationalUpdateInfo for ExoPlayer).
 */
interface PlayerStatus
