package tv.mirada.iris.android.androidinterface.comms.unifiedpolling;

/**
 * Disconnection time manager that keeps no state. One instance is shared through {@link #instance},
 * which stays null until a holder stores one.
 */
public class DisconnectionTimeManagerDummy
{
    public static DisconnectionTimeManagerDummy instance;

    public DisconnectionTimeManagerDummy()
    {
    }
}
