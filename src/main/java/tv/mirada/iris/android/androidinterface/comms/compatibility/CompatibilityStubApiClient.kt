/*
 * Compatibility data source that makes no network calls: every check returns a default
 * CompatibilityResult, and init and setBaseUrl do nothing.
 */
package tv.mirada.iris.android.androidinterface.comms.compatibility

import tv.mirada.iris.android.androidinterface.service.CompatibilityRepository

class CompatibilityStubApiClient : CompatibilityRepository.CompatibilityDataSource {
    override fun checkCompatibility(appVersion: String, platformVersion: String): CompatibilityResult =
        CompatibilityResult()

    override fun init() {}
    override fun setBaseUrl(baseUrl: String) {}
}
