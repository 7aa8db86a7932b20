/*
 * Reports banner clicks and impressions as Metrix action events, named banner-clicked and
 * banner-shown, with the banner reference sent under the key cd. An event is sent only when both
 * the navigationals flag and the intrascreen navigationals flag are present in the dynamic
 * configuration. If either key is missing, the call does nothing.
 */
package tv.mirada.iris.domain

import java.util.HashMap
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.service.DynamicConfigurationService
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.shared.brireria.wrapper.BrireRiaEventBuilder

class TvAdsAnalyticsUseCaseImpl(private val metrixService: MetrixServiceWrapper,
                           private val configuration: DynamicConfigurationService) : TvAdsAnalyticsUseCase {

    override fun trackBannerClicked(ref: String) {
        // Both keys must be present; hasConfiguration is checked per call, so configuration
        // changes apply at once.
        if (configuration.hasConfiguration(IrisDynamicConfigurationKey.METRIX_NAVIGATIONALS_ENABLED)
                && configuration.hasConfiguration(IrisDynamicConfigurationKey.METRIX_NAVIGATIONALS_INTRASCREEN_ENABLED)
        ) {
            val params = HashMap<String, String>()
            params.put("cd", ref)
            metrixService.sendEvent(BrireRiaEventBuilder.actionEvent("banner-clicked", params))
        }
    }

    override fun trackBannerShown(ref: String) {
        if (configuration.hasConfiguration(IrisDynamicConfigurationKey.METRIX_NAVIGATIONALS_ENABLED)
                && configuration.hasConfiguration(IrisDynamicConfigurationKey.METRIX_NAVIGATIONALS_INTRASCREEN_ENABLED)
        ) {
            val params = HashMap<String, String>()
            params.put("cd", ref)
            metrixService.sendEvent(BrireRiaEventBuilder.actionEvent("banner-shown", params))
        }
    }
}
