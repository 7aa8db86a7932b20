package tv.mirada.iris.android.androidinterface.comms.messaging.commands;

/**
 * Turns the messages received by the messaging service into commands.
 */
public interface CommandFactory {
}
