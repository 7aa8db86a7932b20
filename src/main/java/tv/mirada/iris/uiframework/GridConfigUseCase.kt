package tv.mirada.iris.uiframework

import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.service.DynamicConfigurationService
import tv.mirada.iris.domain.UserFeaturesUseCase
import tv.mirada.iris.uiframework.core.CapabilityDecisions

/**
 * How far the guide grid reaches: into the past only for users with catch-up (the retro grid),
 * as many days as the dynamic configuration says.
 */
class GridConfigUseCase(
    private val userFeaturesUseCase: UserFeaturesUseCase,
    private val capabilityDecisions: CapabilityDecisions,
    private val configurationService: DynamicConfigurationService?
) {

    /**
     * Days before today that the grid shows; 0 without catch-up or configuration.
     */
    fun getPastDays(): Int {
        if (!userFeaturesUseCase.isCatchupAvailable()) return 0
        val service = configurationService ?: return 0
        return try {
            maxOf(0, service.getConfigurationInt(IrisDynamicConfigurationKey.EPG_RETRO_EPG_DAYS))
        } catch (e: RuntimeException) {
            0
        }
    }
}
