package tv.mirada.iris.android.androidinterface.model;

/**
 * A command whose reply describes what the box is playing.
 */
public class RemoteCommandNowPlaying extends RemoteCommand {
}
