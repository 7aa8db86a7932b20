package tv.mirada.iris.android.androidinterface.model;

/**
 * A menu shown on the remote-control screen.
 */
public class RemoteMenu {
}
