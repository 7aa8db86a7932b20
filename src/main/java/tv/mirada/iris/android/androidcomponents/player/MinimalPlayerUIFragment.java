package tv.mirada.iris.android.androidcomponents.player;

/**
 * The player of the mini player: the basic player view with no further controls.
 */
public class MinimalPlayerUIFragment extends BasicPlayerUIFragment {
}
