/*
 * A single internal object implementing StreamLocatorsRetrofitService, so it needs no
 * construction, holds no state and is visible only inside its own module. Each of its six methods
 * keeps the interface signature. The header map always comes first, and the result is a
 * PlayableUrlAndLicenseDto, wrapped in a Retrofit Call for the five blocking methods and in a
 * Response for the one suspend method.
 */
package tv.mirada.iris.android.androidinterface.comms.streamlocators

import retrofit2.Call
import retrofit2.Response

internal object StubStreamLocatorsRetrofitService : StreamLocatorsRetrofitService {
    override fun getPlayableUrls(
        headers: Map<String, String>,
        controlvn: String,
        deviceClass: String,
        deviceType: String,
        drm: String,
        drmLevel: String?,
        maxQuality: String?,
        packaging: String,
        region: String
    ): Call<PlayableUrlAndLicenseDto> {
        TODO("Not yet implemented")
    }

    override fun getPlayableLicenses(
        headers: Map<String, String>,
        drm: String,
        provisioningData: String,
        userToken: String?
    ): Call<PlayableUrlAndLicenseDto> {
        TODO("Not yet implemented")
    }

    /**
     * Suspend counterpart of getPlayableLicenses with the same parameters; it hands back the
     * Response directly rather than a Call to execute.
     */
    override suspend fun getPlayableLicensesSuspended(
        headers: Map<String, String>,
        drm: String,
        provisioningData: String,
        userToken: String?
    ): Response<PlayableUrlAndLicenseDto> {
        TODO("Not yet implemented")
    }

    override fun getPlayableUrlAndLicense(
        headers: Map<String, String>,
        drm: String?,
        drmLevel: String?,
        oid: String,
        packaging: String?,
        provider: String?,
        provisioningData: String?,
        userToken: String?
    ): Call<PlayableUrlAndLicenseDto> {
        TODO(
            "Not yet implemented"
        )
    }

    /**
     * Unlike getPlayableUrlAndLicense, both multirights methods take a required url instead of an
     * oid.
     */
    override fun getMultirightsPlayableUrlClear(
        headers: Map<String, String>,
        packaging: String?,
        url: String,
    ): Call<PlayableUrlAndLicenseDto> {
        TODO(
            "Not yet implemented"
        )
    }

    override fun getMultirightsPlayableUrlAndLicense(
        headers: Map<String, String>,
        drm: String?,
        drmLevel: String?,
        packaging: String?,
        provisioningData: String?,
        url: String,
        userToken: String?,
    ): Call<PlayableUrlAndLicenseDto> {
        TODO(
            "Not yet implemented"
        )
    }
}
