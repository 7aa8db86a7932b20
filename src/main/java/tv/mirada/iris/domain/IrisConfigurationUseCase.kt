package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DynamicConfigurationService

/**
 * Reads values of the dynamic configuration. Every read goes to the configuration service that
 * AndroidIrisInterface holds at that moment; before the platform is initialised there is none and
 * reads throw.
 */
class IrisConfigurationUseCase private constructor() {

    /**
     * A missing key or a non-number value throws.
     */
    fun getInt(key: IrisDynamicConfigurationKey): Int =
        dynamicConfigurationService.getConfigurationInt(key)

    /**
     * False for a missing key.
     */
    fun getBoolean(key: IrisDynamicConfigurationKey): Boolean =
        dynamicConfigurationService.hasConfiguration(key)

    companion object {
        private val instance = IrisConfigurationUseCase()

        @JvmStatic
        fun getInstance(): IrisConfigurationUseCase = instance

        @JvmStatic
        val dynamicConfigurationService: DynamicConfigurationService
            get() = AndroidIrisInterface.dynamicConfigurationService
                ?: throw IllegalStateException("DynamicConfigurationService is not initialized")

        /**
         * The same service as the dynamicConfigurationService property.
         */
        @JvmStatic
        fun dynamicConfigurationService(): DynamicConfigurationService = dynamicConfigurationService
    }
}
