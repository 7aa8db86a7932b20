package tv.mirada.iris.android.player

import android.content.Context
import tv.mirada.iris.android.player.assemblers.PlayerAssembler

/**
 * Keeps the app's players (Assemblers.playerManager): the ids of the players the device has
 * ([playerIDs], e.g. "PRIMARY_PLAYER") and the instance made for each ([playerCache]).
 */
class PlayerManager(
    val context: Context,
    val assembler: PlayerAssembler,
    val playerIDs: List<String>
) {
    val playerCache: MutableMap<String, Player> = mutableMapOf()
}
