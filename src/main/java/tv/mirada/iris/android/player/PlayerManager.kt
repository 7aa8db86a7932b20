package tv.mirada.iris.android.player

/**
 * Keeps the app's players (Assemblers.playerManager). The player itself comes with its own issue,
 * which gives this class its members.
 */
class PlayerManager
