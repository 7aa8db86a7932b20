/*
 * Supplies an encryption key. The static block tries to load a native library; if linking fails it
 * sets nativeLoadFailed, and getEncryptionKey then returns the fixed fallbackKeyBytes array
 * instead of calling native code.
 */
package tv.mirada.iris.android.androidinterface.service;

public class DataEncriptionUtility {
   public static boolean nativeLoadFailed;
   public static final byte[] obfuscatedKeyA = new byte[16];
   public static final byte[] fallbackKeyBytes = new byte[16];
   public static final byte[] obfuscatedKeyB = new byte[16];

   private static native byte[] getEncryptionKeyBytesImpl();

   public static byte[] getEncryptionKey() {
      byte[] key;
      if(!nativeLoadFailed) {
         key = getEncryptionKeyBytesImpl();
      } else {
         key = fallbackKeyBytes;
      }

      return key;
   }

   static {
      try {
         System.loadLibrary("utilities-extension");
      } catch (UnsatisfiedLinkError e) {
         nativeLoadFailed = true;
      }

   }
}
