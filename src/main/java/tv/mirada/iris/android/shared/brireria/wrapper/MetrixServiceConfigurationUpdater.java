/*
 * Holds only a public static instance field of its own type, with no behaviour.
 */
package tv.mirada.iris.android.shared.brireria.wrapper;

public class MetrixServiceConfigurationUpdater
{
    public static MetrixServiceConfigurationUpdater instance;

}
