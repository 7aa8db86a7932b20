package tv.mirada.iris.android.androidinterface.model

/**
 * A set of configuration values keyed by [ConfigurationKey]. Kotlin, not Java, because
 * implementers override [configurationMap] as a property.
 */
interface IrisConfiguration {

    /**
     * Every value this configuration holds. A key that is absent has no value.
     */
    val configurationMap: Map<out ConfigurationKey, Any?>

    /**
     * The value of key as a Boolean. A missing or non-Boolean value throws.
     */
    fun getBoolean(key: ConfigurationKey): Boolean = configurationMap[key] as Boolean

    /**
     * The value of key as an Int. A missing or non-number value throws.
     */
    fun getInt(key: ConfigurationKey): Int = (configurationMap[key] as Number).toInt()

    /**
     * A configuration entry; [key] is its name in stored and served configuration data.
     */
    interface ConfigurationKey {
        val key: String
    }
}
