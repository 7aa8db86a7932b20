/*
 * Groups the capability decisions, dynamic configuration and network monitor for extended-info
 * use, with no behaviour of its own.
 */
package tv.mirada.iris.uiframework

import tv.mirada.iris.android.androidinterface.model.IrisConfiguration
import tv.mirada.iris.android.androidinterface.service.DynamicConfigurationService
import tv.mirada.iris.domain.network.NetworkMonitor
import tv.mirada.iris.uiframework.core.CapabilityDecisions

class ExtendedInfoConfigUseCase(
    val capabilityDecisions: CapabilityDecisions,
    configuration: DynamicConfigurationService,
    val networkMonitor: NetworkMonitor
) {

    /**
     * The service passed in is exposed through its IrisConfiguration type.
     */
    val configuration: IrisConfiguration = configuration

    companion object

}
