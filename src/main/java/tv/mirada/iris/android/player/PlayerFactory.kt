package tv.mirada.iris.android.player

/**
 * The player instances shared by every PlayerProxy, one per type.
 */
object PlayerFactory {

    enum class PlayerType {
        STREAMING,
        TIF
    }

    val instances: MutableMap<PlayerType, Player> = mutableMapOf()
}
