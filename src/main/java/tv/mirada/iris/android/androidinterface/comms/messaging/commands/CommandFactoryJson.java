package tv.mirada.iris.android.androidinterface.comms.messaging.commands;

/**
 * Command factory for messages whose payload is JSON.
 */
public class CommandFactoryJson implements CommandFactory {
}
