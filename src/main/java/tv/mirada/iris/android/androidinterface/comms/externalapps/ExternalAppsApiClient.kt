/*
 * Fetches parental ratings for apps over Retrofit and turns every outcome (success, HTTP error or
 * thrown exception) into an ExternalAppsResult. setBaseUrl must run first to build the service. A
 * fetch before that fails on the uninitialized service inside performRequest's try and comes back
 * as an exception result. fetchRatings picks the versioned or unversioned call and passes toResult
 * as the mapper.
 */
package tv.mirada.iris.android.androidinterface.comms.externalapps

import com.google.gson.Gson
import retrofit2.Response
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.ExternalApp
import tv.mirada.iris.android.androidinterface.service.ExternalAppsService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

class ExternalAppsApiClient(
    private val serviceFactory: RetrofitServiceFactory
) : ExternalAppsService.ExternalAppsDataSource {

    /**
     * Set only by setBaseUrl; reading it earlier throws, which performRequest catches.
     */
    private lateinit var retrofitService: ExternalAppsRetrofitService

    override fun fetchRatings(version: String?): ExternalAppsResult {
       return if(version == null){
            performRequest(
                { retrofitService.getAppsRating().execute() },
                { toResult(it) }
                ) as ExternalAppsResult
        }else{
            performRequest(
                { retrofitService.getAppsRating(version).execute()},
                { toResult(it) }
            ) as ExternalAppsResult
        }
    }

    /**
     * Every outcome becomes an ExternalAppsResult, so the casts in fetchRatings hold. Any
     * Throwable, including one thrown by mapper, is caught here.
     */
    fun <T : Any, R : Any> performRequest(caller: () -> Response<T>, mapper: (T) -> R?): Result<*, *> {
        return try {
            val response = caller()
            if (response.isSuccessful) {
                // A null body or a null apps list throws here and ends up in the catch below as an
                // exception result.
                ExternalAppsResult(response.code(), mapper(response.body()!!))
            } else {
                // Error code from the response body, or -1 when it is missing or unreadable
                val retrofitError = response.errorBody()?.let {
                    try {
                        Gson().fromJson<GenericResponseDto>(it.string(), GenericResponseDto::class.java).error
                    } catch (e: Throwable) {
                        (-1).toShort()
                    }
                } ?: (-1).toShort()
                ExternalAppsResult(retrofitError, response.code())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            ExternalAppsResult(e)
        }
    }

    /**
     * Changes the shared factory's base URL and then builds a new service from it, so the order of
     * these two steps matters.
     */
    override fun setBaseUrl(baseUrl: String) {
        serviceFactory.apply{
            this.baseUrl = baseUrl
            retrofitService = createService() as ExternalAppsRetrofitService
        }
    }

    private fun toResult(response: ExternalAppsResponseDto): ArrayList<ExternalApp> {
        // Each entry keeps its possibly null parentalRating; a null packageId throws.
        return response.apps!!.map {
            ExternalApp(
                it.packageId!!,
                it.parentalRating
            )
        } as ArrayList<ExternalApp>
    }
}
