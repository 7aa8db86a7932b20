/*
 * Wraps an HTTP data source. The constructor copies the given headers onto it as request
 * properties, open tells the listener whether the IOException-prone open worked, and every other
 * call passes straight to upstream.
 */
package tv.mirada.iris.android.player.exoplayer

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import java.io.IOException

/**
 * An HTTP data source for streams that sends the asset's own headers with each request and tells
 * [listener] whether opening the stream worked.
 */
class CustomDataSource(
    private val upstream: HttpDataSource,
    headers: Map<String, String>,
    private val listener: CustomDataSourceListener
) : DataSource {

    interface CustomDataSourceListener {
        fun onError(e: Exception)

        fun onSuccess()
    }

    /**
     * Headers are copied once, here, so a later change to the map passed in never reaches this
     * source.
     */
    init {
        headers.forEach { (name, value) -> upstream.setRequestProperty(name, value) }
    }

    override fun addTransferListener(transferListener: TransferListener) {
        upstream.addTransferListener(transferListener)
    }

    /**
     * onSuccess fires only after upstream.open returns. On IOException the listener is told and
     * the same exception is rethrown, so the player still sees the failure. Other exceptions pass
     * by the listener.
     */
    override fun open(dataSpec: DataSpec): Long {
        try {
            val length = upstream.open(dataSpec)
            listener.onSuccess()
            return length
        } catch (e: IOException) {
            listener.onError(e)
            throw e
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int = upstream.read(buffer, offset, length)

    override fun getUri(): Uri? = upstream.uri

    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders

    override fun close() {
        upstream.close()
    }
}
