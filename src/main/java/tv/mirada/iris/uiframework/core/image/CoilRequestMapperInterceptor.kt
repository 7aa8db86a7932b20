/*
 * Coil interceptor for String request data: it builds an OkHttp request from the URL and the Coil
 * headers, then passes it to the mapper. Loading continues with the mapped URL and headers.
 * Requests with any other data type proceed unchanged.
 */
package tv.mirada.iris.uiframework.core.image

import coil.intercept.Interceptor
import coil.request.ImageResult
import okhttp3.Request
import tv.mirada.iris.android.androidinterface.comms.interceptors.RequestMapperInterceptor

class CoilRequestMapperInterceptor(private val mapper: RequestMapperInterceptor) : Interceptor {

    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val request = chain.request

        return (if (request.data is String) request.data as String?
        else null).let {
            if (it != null) {
                Request.Builder()
                    .headers(request.headers)
                    .url(it)
                    .build()
            } else {
                null
            }
        }?.let { originalRequest ->
            val mappedRequest = mapper.map(originalRequest)
            // The new Coil request keeps its other settings. It takes the mapper's headers in
            // place of the original ones, and the mapped URL as its data.
            val loadRequestBuilder = request.newBuilder()
                .headers(mappedRequest.headers)
                .data(mappedRequest.url.toUri().toString())

            return chain.proceed(loadRequestBuilder.build())
        } ?: run {
            return chain.proceed(request)
        }
    }
}
