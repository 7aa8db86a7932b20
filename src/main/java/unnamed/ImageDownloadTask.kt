package unnamed

import java.util.concurrent.Callable

import okhttp3.Request

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ElementsService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

/**
 * Downloads one menu image of [section] for [service] from [url] and stores it under [name] in the
 * localized data storage, which is the service's storage. Gives false when the server gives no
 * image or it can't be stored; a failed connection throws, which marks the section as failed.
 */
class ImageDownloadTask(
    private val section: ElementsService.SectionPaths,
    private val service: ElementsService,
    private val url: String,
    private val name: String
) : Callable<Boolean> {

    override fun call(): Boolean {
        val storage = AndroidIrisInterface.localizedDataStorage ?: return false
        val request = Request.Builder().url(url).build()
        RetrofitServiceFactory.baseClient.newCall(request).execute().use { response ->
            val bytes = if (response.isSuccessful) response.body?.bytes() else null
            return bytes != null && storage.writeBytes(name, bytes)
        }
    }
}
