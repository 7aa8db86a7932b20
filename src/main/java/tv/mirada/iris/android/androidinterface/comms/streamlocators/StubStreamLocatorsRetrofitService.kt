package tv.mirada.iris.android.androidinterface.comms.streamlocators

import retrofit2.Call
import retrofit2.Response

object StubStreamLocatorsRetrofitService : StreamLocatorsRetrofitService {
    override fun getPlayableUrls(
        headers: Map<String, String>,
        controlvn: String,
        deviceClass: String,
        deviceType: String,
        drm: String,
        language: String?,
        format: String?,
        packaging: String,
        region: String
    ): Call<PlayableUrlAndLicenseDto> {
        TODO("Not yet implemented")
    }

    override fun getPlayableLicenses(
        headers: Map<String, String>,
        drm: String,
        provisioningData: String,
        token: String?
    ): Call<PlayableUrlAndLicenseDto> {
        TODO("Not yet implemented")
    }

    /**
     * Parameter order differs from getPlayableLicenses because provisioningData comes before drm
     * here. Pass arguments by name when switching between the two.
     */
    override suspend fun getPlayableLicensesSuspended(
        headers: Map<String, String>,
        provisioningData: String,
        drm: String,
        token: String?
    ): Response<PlayableUrlAndLicenseDto> {
        TODO("Not yet implemented")
    }

    override fun getPlayableUrlAndLicense(
        headers: Map<String, String>,
        provisioningData: String?,
        drm: String?,
        oid: String,
        region: String?,
        packaging: String?,
        url: String?,
        token: String?
    ): Call<PlayableUrlAndLicenseDto> {
        TODO(
            "Not yet implemented"
        )
    }

    override fun getMultirightsPlayableUrlClear(
        headers: Map<String, String>,
        token: String?,
        url: String,
    ): Call<PlayableUrlAndLicenseDto> {
        TODO(
            "Not yet implemented"
        )
    }

    override fun getMultirightsPlayableUrlAndLicense(
        headers: Map<String, String>,
        provisioningData: String?,
        drm: String?,
        token: String?,
        region: String?,
        url: String,
        format: String?,
    ): Call<PlayableUrlAndLicenseDto> {
        TODO(
            "Not yet implemented"
        )
    }
}
