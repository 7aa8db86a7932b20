package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.IrisConfiguration

/**
 * [getBoolean] is a convenience extension method for reading configuration boolean values.
 * @param key enum value that defines the configuration key
 * @return configuration value; if the real value is not a boolean or the key
 * is not present in the configuration an exception will be thrown
 */
fun Map<IrisConfiguration.ConfigurationKey, Any?>.getBoolean(key: IrisConfiguration.ConfigurationKey): Boolean
        = this[key] as Boolean
