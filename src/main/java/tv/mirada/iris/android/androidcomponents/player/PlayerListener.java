package tv.mirada.iris.android.androidcomponents.player;

/**
 * Links the language selection of a player screen back to the screen.
 */
public class PlayerListener {

    public final PlayerUIFragment fragment;

    public PlayerListener(PlayerUIFragment fragment) {
        this.fragment = fragment;
    }
}
