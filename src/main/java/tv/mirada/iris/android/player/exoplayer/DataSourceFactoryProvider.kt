/*
 * Builds one OkHttp-backed HTTP data source factory on the first call and returns that same
 * instance on every later call. Its client adds an IpSnifferInterceptor as a network interceptor
 * and uses 30-second connect and read timeouts.
 */
package tv.mirada.iris.android.player.exoplayer

import android.content.Context
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import tv.mirada.iris.android.player.IpSnifferInterceptor

object DataSourceFactoryProvider {
    private var factory: OkHttpDataSource.Factory? = null
    @JvmStatic
    fun getDataSourceFactory(context: Context): HttpDataSource.Factory {
        if (factory == null) {
            // The user agent comes from the app label resource, so the application label must be
            // declared as a string resource.
            val userAgent: String = Util.getUserAgent(context, context.getString(context.applicationInfo.labelRes))
            val builder: OkHttpClient.Builder = OkHttpClient.Builder()

            val interceptor = IpSnifferInterceptor()
            builder.networkInterceptors().add(interceptor)
            builder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
            builder.readTimeout(30000L, TimeUnit.MILLISECONDS)

            factory = OkHttpDataSource.Factory(builder.build()).setUserAgent(userAgent)
        }
        // Not null here, because the branch above assigns the factory whenever it is missing.
        return factory!!
    }
}
