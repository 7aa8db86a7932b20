package unnamed

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

/**
 * The headers that AddHeadersInterceptor puts on every request, built anew on each call.
 */
class DefaultHeadersProvider : () -> Map<String, String> {

    override fun invoke(): Map<String, String> = AndroidIrisInterface.buildHeaders()
}
