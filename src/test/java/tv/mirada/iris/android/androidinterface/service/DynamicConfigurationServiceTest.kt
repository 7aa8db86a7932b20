/*
 * Runs DynamicConfigurationService without Android, using a temporary folder for storage and a
 * StandIn backend for fetches. Each test lazily builds the service on a serializer over
 * DataStorageService and on an API client pointed at the backend's base URL. It also gets two
 * defaults: POOLING_RATE 300 and PUSH_ENABLED true. One test saves configuration data and restores
 * it; the other runs a module update and checks that nothing changes.
 */
package tv.mirada.iris.android.androidinterface.service

import backend.StandIn
import java.util.concurrent.ScheduledThreadPoolExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import tv.mirada.iris.android.androidinterface.comms.configuration.DynamicConfigurationApiClient
import tv.mirada.iris.android.androidinterface.comms.configuration.DynamicConfigurationRetrofitService
import tv.mirada.iris.android.androidinterface.model.ConfigurationData
import tv.mirada.iris.android.androidinterface.model.IrisDefaultConfiguration
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.service.serialization.ConfigurationDataSerializer
import tv.mirada.iris.android.utilities.NavigableJson
import unnamed.PresenterIndexedRunnable
import unnamed.ValueProvider

/** The rules under the dynamic configuration: how stored values meet the defaults, and a stale fetch. */
class DynamicConfigurationServiceTest {

    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val backend = StandIn()

    /**
     * The service and the test share this serializer, so what the test saves is exactly what
     * restoreConfiguration reads.
     */
    private val serializer by lazy { ConfigurationDataSerializer(DataStorageService(folder.root, "DataStorageService")) }

    private val service by lazy {
        DynamicConfigurationService("", serializer,
            DynamicConfigurationApiClient(backend.factory(DynamicConfigurationRetrofitService::class.java), ValueProvider(0)).apply {
                setBaseUrl(backend.platform.connectionSettings.baseUrl)
            },
            ScheduledThreadPoolExecutor(1),
            IrisDefaultConfiguration(mapOf(
                IrisDynamicConfigurationKey.POOLING_RATE to 300,
                IrisDynamicConfigurationKey.PUSH_ENABLED to true)))
    }

    @Test
    fun storedValuesOverrideTheDefaultsByTheirFlattenedNamesAndUnknownNamesAreDropped() {
        // Nested maps become key names: push.enabled matches PUSH_ENABLED and epg.retroEpgDays
        // matches EPG_RETRO_EPG_DAYS. unknown.key matches no key, so it is dropped.
        serializer.save(ConfigurationData(NavigableJson.Builder().apply {
            map = mapOf("push" to mapOf("enabled" to false), "epg" to mapOf("retroEpgDays" to 3), "unknown" to mapOf("key" to 1))
        }.build(), "4", "south"), "configuration.data")

        service.restoreConfiguration()

        // POOLING_RATE keeps its default of 300 because the stored data does not mention it.
        assertEquals(mapOf(
            IrisDynamicConfigurationKey.POOLING_RATE to 300,
            IrisDynamicConfigurationKey.PUSH_ENABLED to false,
            IrisDynamicConfigurationKey.EPG_RETRO_EPG_DAYS to 3), service.configurationMap)
    }

    @Test
    fun aModuleWhoseDocumentHasChangedSinceFetchesNothingAndKeepsTheDefaults() {
        // The module is run directly through PresenterIndexedRunnable. Afterwards the version is
        // still empty, the default push value stands and nothing has been saved.
        PresenterIndexedRunnable(service, Module("config_", "1", "{\"md5\":\"0123\"}"), 28).run()

        assertEquals("", service.configurationFlow.value.version)
        assertEquals(true, service.configurationMap[IrisDynamicConfigurationKey.PUSH_ENABLED])
        assertNull(serializer.load("configuration.data"))
    }
}
