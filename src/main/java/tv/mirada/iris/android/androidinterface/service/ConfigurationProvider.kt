package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.IrisConfiguration

/**
 * Configuration values keyed by [K], as a service serves them.
 */
interface ConfigurationProvider<K : IrisConfiguration.ConfigurationKey> {

    /**
     * Every value, by key.
     */
    val configurationMap: Map<K, Any?>

    /**
     * Takes the stored configuration, or the defaults when none is stored.
     */
    fun restoreConfiguration()

    /**
     * Goes back to the defaults.
     */
    fun resetConfiguration()

    /**
     * Tells the listeners that the configuration changed.
     */
    fun notifyUpdate()

    fun hasConfiguration(key: K): Boolean

    fun getConfigurationInt(key: K): Int

    fun getConfigurationString(key: K): String

    fun getConfigurationList(key: K): List<*>
}

/**
 * [getBoolean] is a convenience extension method for reading configuration boolean values.
 * @param key enum value that defines the configuration key
 * @return configuration value; if the real value is not a boolean or the key
 * is not present in the configuration an exception will be thrown
 */
fun Map<out IrisConfiguration.ConfigurationKey, Any?>.getBoolean(key: IrisConfiguration.ConfigurationKey): Boolean
        = this[key] as Boolean
