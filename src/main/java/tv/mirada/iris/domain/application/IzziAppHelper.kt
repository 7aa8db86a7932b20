package tv.mirada.iris.domain.application

import android.util.Base64

import java.io.ByteArrayInputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import loader.ClassInitializer

/**
 * The log-in that the operator's other app hands over as a token: the settings screen makes one
 * from "user;password" (serialized, AES-encrypted with [getEncryptionKey], Base64 without wrap or
 * padding) and [decodeToken] reads it back. The key lives in the native library that the app
 * ships outside its sources; without that library [getEncryptionKey] throws UnsatisfiedLinkError.
 */
object IzziAppHelper {

    init {
        ClassInitializer.onInitialize(IzziAppHelper::class.java)
    }

    @JvmStatic
    external fun getEncryptionKey(): ByteArray

    /**
     * The object that the token holds (a "user;password" String).
     */
    @JvmStatic
    fun decodeToken(token: String): Any? {
        val cipher = Cipher.getInstance("AES", "BC")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(getEncryptionKey(), "AES"))
        val bytes = cipher.doFinal(Base64.decode(token, Base64.NO_WRAP or Base64.NO_PADDING))
        return object : ObjectInputStream(ByteArrayInputStream(bytes)) {
            override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                if (desc.name != String::class.java.name) throw InvalidClassException(desc.name, "not allowed")
                return super.resolveClass(desc)
            }
        }.use { it.readObject() }
    }
}
