/*
 * Decrypts legacy Base64 strings with AES under a key derived from the package name and the
 * device's ANDROID_ID, then deserializes the plaintext as a String. The key is built once at
 * construction; each decrypt call runs beforeDecrypt first, and any decryption or deserialization
 * failure yields null instead of an exception.
 */
package tv.mirada.iris.uiframework.utils

import android.content.Context
import android.provider.Settings
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import tv.mirada.iris.android.androidinterface.util.LegacyDataDecrypter

/**
 * Legacy data decrypter.
 */
@Deprecated("")
class LegacyDataDecrypterImpl(context: Context, transformKey: (String) -> String, private val beforeDecrypt: () -> Unit) : LegacyDataDecrypter {
    /**
     * deriveSecretKey's Base64 text passes through transformKey and is decoded back to raw bytes;
     * any exception from these steps is caught below.
     */
    private val secretKey = try {
        Base64.decode(transformKey(deriveSecretKey(context)), Base64.NO_PADDING or Base64.NO_WRAP)
    } catch (e: Exception) {
        ByteArray(0)
    }

    /**
     * Calls on one instance are serialized, so beforeDecrypt runs under the lock on every call,
     * even for null or empty input.
     */
    @Synchronized
    override fun decrypt(encryptedString: String?): String? {
        beforeDecrypt()
        return if (!encryptedString.isNullOrEmpty()) {
            decryptToObject(encryptedString) as String?
        } else {
            encryptedString
        }
    }

    /**
     * Steps run in this order: Base64-decode, AES-decrypt with secretKey through the "BC"
     * provider, then read one object with Java serialization.
     */
    private fun decryptToObject(encryptedString: String): Any? {
        return try {
            val c = Cipher.getInstance("AES", "BC")
            val keySpec = SecretKeySpec(secretKey, "AES")
            c.init(Cipher.DECRYPT_MODE, keySpec)
            val decodedValue = Base64.decode(encryptedString, Base64.NO_PADDING or Base64.NO_WRAP)
            val decryptedValue = c.doFinal(decodedValue)
            val byteStream = ByteArrayInputStream(decryptedValue)
            // A class descriptor for anything other than java.lang.String fails with
            // InvalidClassException, which the catch turns into null.
            val input = object : ObjectInputStream(byteStream) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    if (desc.name != String::class.java.name) {
                        throw InvalidClassException(desc.name, "Unexpected class in legacy data")
                    }
                    return super.resolveClass(desc)
                }
            }
            input.readObject()

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        /**
         * Returns the key as Base64 text: PBKDF2 with HMAC-SHA1 over the package name, salted with
         * the ANDROID_ID bytes, 1000 iterations and 256 bits.
         */
        private fun deriveSecretKey(context: Context): String {
            val pass = context.packageName.toCharArray()
            val salt = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )?.toByteArray() ?: "0".toByteArray()

            val key = try {
                val factory: SecretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", "BC")
                factory.generateSecret(PBEKeySpec(pass, salt, 1000, 256))
            } catch (e: NoSuchAlgorithmException) {
                // Reached only when the provider lacks PBKDF2WithHmacSHA1; the same password,
                // salt, iterations and length go to PBEWithMD5AndDES.
                val factory: SecretKeyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES", "BC")
                factory.generateSecret(PBEKeySpec(pass, salt, 1000, 256))
            }

            return Base64.encodeToString(key.encoded, Base64.NO_PADDING or Base64.NO_WRAP)
        }
    }
}
