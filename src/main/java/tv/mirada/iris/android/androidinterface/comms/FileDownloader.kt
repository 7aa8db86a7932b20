package tv.mirada.iris.android.androidinterface.comms

/**
 * Fetches whole files, such as images, outside the platform's Retrofit services.
 */
interface FileDownloader {

    /**
     * The body of [url], fetched with [headers]; null when it could not be had.
     */
    fun download(url: String, headers: Map<String, String>): ByteArray?
}
