package tv.mirada.iris.domain.secure;

/**
 * Base64 text for bytes and back, so the domain code does not depend on android.util.Base64.
 */
public interface Base64Encoder {
    String encode(byte[] bytes);

    byte[] decode(String base64);
}
