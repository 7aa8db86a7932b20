/*
 * Turns a value into bytes through subclass `writeTo` and `readFrom` over Data streams and stores
 * them under a cache file name through `DataStorageService`. `save` and `load` catch every
 * `Throwable`, log it and return false or null, so serialization and storage errors do not
 * propagate. A subclass's `readFrom` must read fields in the same order its `writeTo` wrote them.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

import org.json.JSONException

import tv.mirada.iris.android.androidinterface.util.IrisLogger

abstract class ByteArraySerializer<T>(val dataStorageService: DataStorageService) : Serializer<T> {

    @Throws(IOException::class)
    abstract fun writeTo(obj: T, outStream: DataOutputStream)

    @Throws(IOException::class, JSONException::class)
    abstract fun readFrom(inStream: DataInputStream): T?

    override fun save(obj: T?, cacheFileName: String): Boolean {
        val byteArrayStream = ByteArrayOutputStream()
        return try {
            val bytes = DataOutputStream(byteArrayStream).use {
                @Suppress("UNCHECKED_CAST")
                writeTo(obj as T, it)
                it.flush()
                // The bytes are taken after `flush` and inside `use`, so buffered output is
                // included.
                byteArrayStream.toByteArray()
            }
            // The result is whatever `writeBytes` reports.
            dataStorageService.writeBytes(cacheFileName, bytes)
        } catch (t: Throwable) {
            IrisLogger.error("ByteArraySerializer", "Failed to serialize ${t.message}")
            t.printStackTrace()
            false
        }
    }

    override fun load(cacheFileName: String): T? {
        // A missing file, where `readBytes` returns null, yields null without calling `readFrom`.
        return dataStorageService.readBytes(cacheFileName)?.let { bytes ->
            try {
                DataInputStream(ByteArrayInputStream(bytes)).use {
                    readFrom(it)
                }
            } catch (t: Throwable) {
                IrisLogger.error("ByteArraySerializer", "Failed to deserialize ${t.message}")
                t.printStackTrace()
                null
            }
        }
    }

    override fun delete(cacheFileName: String): Boolean {
        return dataStorageService.deleteFile(cacheFileName)
    }

    /**
     * Deletes every stored file whose name starts with this prefix and returns the count reported
     * by the storage service.
     */
    override fun deleteActiveSubscriptionFiles(): Int {
        return this.dataStorageService.deleteFilesWithPrefix("SubscriptionsService.active-usr_")
    }
}
