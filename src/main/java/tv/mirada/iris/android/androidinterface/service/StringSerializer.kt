/*
 * Stores one String with DataOutputStream.writeUTF and reads it back with readUTF, using a
 * two-byte length prefix; writeUTF throws UTFDataFormatException when the encoded form exceeds
 * 65535 bytes.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * Simple serialization utility for a single String.
 */
class StringSerializer(dataStorageService: DataStorageService) : ByteArraySerializer<String>(dataStorageService) {

    @Throws(IOException::class)
    override fun readFrom(input: DataInputStream): String? {
        return input.readUTF()
    }

    @Throws(IOException::class)
    override fun writeTo(data: String, output: DataOutputStream) {
        output.writeUTF(data)
    }
}
