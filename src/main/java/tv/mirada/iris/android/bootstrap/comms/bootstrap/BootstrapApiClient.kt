package tv.mirada.iris.android.bootstrap.comms.bootstrap

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET

import tv.mirada.iris.android.bootstrap.comms.BootstrapResult
import tv.mirada.iris.android.bootstrap.comms.BootstrapRetrofitServiceFactory
import tv.mirada.iris.android.bootstrap.model.BootstrapData

/**
 * Reads the bootstrap from GET {baseUrl}bootstrap. Every request runs on the calling thread.
 */
class BootstrapApiClient(private val serviceFactory: BootstrapRetrofitServiceFactory) : BootstrapDataSource {

    interface BootstrapRetrofitService {
        /**
         * The raw JSON, which BootstrapDataBuilder turns into BootstrapData.
         */
        @GET("bootstrap")
        fun getBootstrap(): Call<ResponseBody>
    }

    @Volatile
    private var retrofitService: BootstrapRetrofitService? = null

    /**
     * Builds the service from the factory's current baseUrl.
     */
    override fun init() {
        retrofitService = serviceFactory.createService(BootstrapRetrofitService::class.java)
    }

    /**
     * GENERIC_ERROR when there is no service or the request fails, NOT_DATA for an empty body and
     * INVALID_RESPONSE_ERROR for a body that is not bootstrap JSON.
     */
    override fun get(): BootstrapResult<BootstrapData>? {
        val service = retrofitService ?: return BootstrapResult(BootstrapError.GENERIC_ERROR, null)
        val response = try {
            service.getBootstrap().execute()
        } catch (e: IOException) {
            return BootstrapResult(BootstrapError.GENERIC_ERROR, null)
        }
        if (!response.isSuccessful) {
            return BootstrapResult(BootstrapError.GENERIC_ERROR, null)
        }
        val json = response.body()?.use { it.string() }
        if (json.isNullOrBlank()) {
            return BootstrapResult(BootstrapError.NOT_DATA, null)
        }
        val data = BootstrapDataBuilder.build(json, null, null, null)
            ?: return BootstrapResult(BootstrapError.INVALID_RESPONSE_ERROR, null)
        return BootstrapResult(null, data)
    }
}
