package tv.mirada.iris.assembler

import tv.mirada.iris.android.androidinterface.model.IrisConfiguration

/**
 * Keys of the fixed configuration that the app builds itself, such as the metrics client's
 * (ApplicationSettingsAssembler.createMetrixConfiguration).
 */
enum class IrisFixedConfigurationKey(override val key: String) : IrisConfiguration.ConfigurationKey {
    METRIX_STREAM_NAME("metrix_stream_name"),
    METRIX_APP_NAME("metrix_app_name"),
    METRIX_REGION("metrix_region"),
    METRIX_ACCESS_KEY("metrix_access_key"),
    METRIX_SECRET_KEY("metrix_secret_key")
}
