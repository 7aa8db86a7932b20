package tv.mirada.iris.domain.secure;

import tv.mirada.iris.android.utilities.Clock;
import tv.mirada.iris.android.utilities.SystemCurrentTime;

/**
 * Use case holding the parts used to build a security hash, together with the bit helpers used to combine them.
 */
public class SecurityHashUseCase {

    /**
     * Supplies the random values used when building the hash.
     */
    public interface RandomGenerator {
        int nextInt(int upperRange);

        long nextLong();
    }

    /**
     * Encrypts a string as one step of building the hash.
     */
    public interface Cipher {
        String encrypt(String s);
    }

    /**
     * Random number generator.
     */
    public final RandomGenerator random;
    /**
     * Cipher used to encrypt the data.
     */
    public final Cipher cipher;
    /**
     * Current system clock.
     */
    public final Clock clock;
    /**
     * Generated hash.
     */
    public String hash;
    /**
     * Hash format version.
     */
    public final byte version;
    /**
     * Length used during generation.
     */
    public final int length;
    /**
     * Shared base key for generation.
     */
    public final String key;
    /**
     * Base salt using during generation.
     */
    public final String salt;
    /**
     * Encoder used for generating the final string.
     */
    public final Base64Encoder base64Encoder;


    /**
     * Constructor.
     *
     * @param cipher            Cipher used to encrypt the data.
     * @param key               Shared base key for generation.
     * @param salt              Base salt using during generation.
     * @param random            Random generator
     * @param systemCurrentTime Implementation of the clock used for encoding current time.
     * @param base64Encoder     Encoder used to generate the final string.
     */
    public SecurityHashUseCase(final Cipher cipher, final String key, final String salt, final RandomGenerator random, final SystemCurrentTime systemCurrentTime, final Base64Encoder base64Encoder) {
        // The version (1) and length (15) are fixed here and do not depend on any argument; hash
        // is not set and stays null.
        this.cipher = cipher;
        this.version = 1;
        this.key = key;
        this.length = 15;

        this.salt = salt;
        this.random = random;

        // SystemCurrentTime is stored as the Clock, so callers only see the Clock interface.
        this.clock = systemCurrentTime;

        this.base64Encoder = base64Encoder;
    }

    /**
     * Inserts a bit value in a specified position of a source long.
     *
     * @param offset    Offset to insert at.
     * @param value     Value to insert at the given position.
     * @param bitOffset Offset of the bit to insert the value to.
     * @return Long indicating the result of the insertion.
     */
    public static long insertBits(int offset, long value, final int bitOffset) {
        // Keeps bits offset..bitOffset of value, counting bit 0 as the most significant, and
        // clears the rest. For example, 0x1234_5678_9ABC_DEF0 with offset 8 and bitOffset 15 gives
        // 0x0034_0000_0000_0000. Needs 0 <= offset <= bitOffset <= 63, because Java uses only the
        // low six bits of a long shift distance.
        long x = (value << (offset));
        final int shift = 64 - bitOffset - 1;
        x = (x >>> (offset + shift));
        return x << shift;
    }

    /**
     * Extracts a byte from a given long and shifts it to a specified position.
     *
     * @param i      Offset in bytes of the byte to extract.
     * @param r      Value to extract from.
     * @param length Position the extracted byte is shifted to.
     * @return Long indicating the result of the extraction.
     */
    public static long extractBits(int i, long r, final int length) {
        // The right shift always comes to 56, so this moves byte i (0 being the most significant)
        // into the low eight bits. i must be 0..7.
        long x = ((r << 8 * (i)) >>> ((64 - (8 * i + 8 - 1) - 1 + (8 * i))));
        // Places the byte at bits length..length+7, counted from the most significant bit. For
        // example, r = 0x1122334455667788 with i = 2 and length = 8 gives 0x0033_0000_0000_0000.
        // length must be 0..56.
        x = x << (56 - length);
        return x;
    }

    /**
     * Converts a long into a byte array of 8 bytes.
     *
     * @param x Number to convert.
     * @return Array containing the bytes of the given long.
     */
    public static byte[] longToBytes(long x) {
        // Big-endian: 0x0102030405060708 becomes {1,2,3,4,5,6,7,8}. Bytes are signed, so 0xFF is
        // stored as -1.
        byte[] bytes = new byte[8];
        bytes[0] = (byte) ((x >> 56) & 0xFF);
        bytes[1] = (byte) ((x >> 48) & 0xFF);
        bytes[2] = (byte) ((x >> 40) & 0xFF);
        bytes[3] = (byte) ((x >> 32) & 0xFF);
        bytes[4] = (byte) ((x >> 24) & 0xFF);
        bytes[5] = (byte) ((x >> 16) & 0xFF);
        bytes[6] = (byte) ((x >> 8) & 0xFF);
        bytes[7] = (byte) ((x) & 0xFF);
        return bytes;
    }
}
