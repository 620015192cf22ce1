/*
 * Holds a 256-bit SHA-256 value as eight int words, so equality, hashing and ordering compare
 * fields instead of arrays. Values come from raw bytes, 64-character hex text, or by hashing
 * streams, channels, files and byte ranges through SharedUtil helpers that pair a fresh digest
 * with a constructor reference. Conversion out goes through bytes(), which toString then
 * hex-encodes. Bitwise operations return new instances, so a value never changes after
 * construction.
 */
package space.cyrotix.hashutil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import kotlinx.serialization.Serializable;

import org.jetbrains.annotations.NotNull;

@Serializable(with = SHA256Serializer.class)
public final class SHA256 implements Comparable<SHA256> {
    public static final @NotNull SHA256 ZERO = new SHA256(0, 0, 0, 0, 0, 0, 0, 0);

    /**
     * 256 / 8 = 32 bytes; hex input and output are twice that, 64 characters.
     */
    public static final int SIZE_IN_BYTES = 256 / Byte.SIZE;

    /**
     * Every public hashing entry point calls this per use, so no digest object is kept in a static
     * field and reused by later calls.
     */
    private static @NotNull MessageDigest newDigest() {
        return SharedUtil.messageDigest("SHA256");
    }

    /**
     * word0 through word7 hold bytes 0-3, 4-7 and so on up to 28-31, in the layout SharedUtil.AVH
     * uses.
     */
    private final int word0;
    private final int word1;
    private final int word2;
    private final int word3;
    private final int word4;
    private final int word5;
    private final int word6;
    private final int word7;

    /**
     * Package-private so the bitwise operations and ZERO can build values from words without a
     * byte round trip.
     */
    SHA256(int word0, int word1, int word2, int word3, int word4, int word5, int word6, int word7) {
        this.word0 = word0;
        this.word1 = word1;
        this.word2 = word2;
        this.word3 = word3;
        this.word4 = word4;
        this.word5 = word5;
        this.word6 = word6;
        this.word7 = word7;
    }

    /**
     * Reads eight ints at off, off+4, ..., off+28, so the caller must supply 32 readable bytes
     * from off; the array length itself is not checked here.
     */
    public SHA256(byte @NotNull [] arr, int off) {
        this.word0 = (int) SharedUtil.AVH.get(arr, off + 0 * 4);
        this.word1 = (int) SharedUtil.AVH.get(arr, off + 1 * 4);
        this.word2 = (int) SharedUtil.AVH.get(arr, off + 2 * 4);
        this.word3 = (int) SharedUtil.AVH.get(arr, off + 3 * 4);
        this.word4 = (int) SharedUtil.AVH.get(arr, off + 4 * 4);
        this.word5 = (int) SharedUtil.AVH.get(arr, off + 5 * 4);
        this.word6 = (int) SharedUtil.AVH.get(arr, off + 6 * 4);
        this.word7 = (int) SharedUtil.AVH.get(arr, off + 7 * 4);
    }

    public SHA256(byte @NotNull [] arr) {
        // The length check runs inside the this(...) call, so a 31- or 33-byte array fails before
        // any word is read.
        this(checkHashBytes(arr), 0);
    }

    public SHA256(@NotNull String hex) {
        // The length is checked before parsing, so a 63-character string fails with the size
        // message; parseHex then rejects any non-hex character.
        this(HexFormat.of().parseHex(checkHashHex(hex)), 0);
    }

    private static String checkHashHex(String s) {
        if (s.length() != SIZE_IN_BYTES * 2) {
            throw new IllegalArgumentException(
                    "Expected a " + (SIZE_IN_BYTES * 2) + "-character hexadecimal SHA256 hash, but got " + s.length()
                            + " characters.");
        } else
            return s;
    }

    private static byte[] checkHashBytes(byte[] b) {
        if (b.length != SIZE_IN_BYTES) {
            throw new IllegalArgumentException(
                    "Expected a " + SIZE_IN_BYTES + "-byte SHA256 hash, but got " + b.length + " bytes.");
        } else
            return b;
    }

    public static @NotNull MessageDigest getMessageDigest() {
        return newDigest();
    }

    /**
     * Writes into the caller's array and returns that same array, so several hashes can be packed
     * into one buffer at offsets 0, 32, 64 and so on.
     */
    public byte @NotNull [] bytes(byte @NotNull [] arr, int off) {
        SharedUtil.AVH.set(arr, off + 0 * 4, this.word0);
        SharedUtil.AVH.set(arr, off + 1 * 4, this.word1);
        SharedUtil.AVH.set(arr, off + 2 * 4, this.word2);
        SharedUtil.AVH.set(arr, off + 3 * 4, this.word3);
        SharedUtil.AVH.set(arr, off + 4 * 4, this.word4);
        SharedUtil.AVH.set(arr, off + 5 * 4, this.word5);
        SharedUtil.AVH.set(arr, off + 6 * 4, this.word6);
        SharedUtil.AVH.set(arr, off + 7 * 4, this.word7);
        return arr;
    }

    public byte @NotNull [] bytes() {
        return bytes(new byte[SIZE_IN_BYTES], 0);
    }

    @Override
    public @NotNull String toString() {
        // Hex digits of the 32 bytes, 64 characters long, which the String constructor accepts
        // back.
        return HexFormat.of().formatHex(bytes());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is exact here because the class is final, so it matches instanceof.
        if (o == null || getClass() != o.getClass()) return false;
        SHA256 t = (SHA256) o;
        return word0 == t.word0 && word1 == t.word1 && word2 == t.word2 && word3 == t.word3 && word4 == t.word4 &&
                word5 == t.word5 && word6 == t.word6 && word7 == t.word7;
    }

    @Override
    public int hashCode() {
        // Folds the words with the usual multiplier 31; overflow wraps, which only spreads values
        // and does not affect equals.
        int r = word0;
        r = 31 * r + word1;
        r = 31 * r + word2;
        r = 31 * r + word3;
        r = 31 * r + word4;
        r = 31 * r + word5;
        r = 31 * r + word6;
        r = 31 * r + word7;
        return r;
    }

    public static @NotNull SHA256 of(@NotNull InputStream inputStream) throws IOException {
        return SharedUtil.forInputStream(newDigest(), inputStream, SHA256::new);
    }

    public static @NotNull SHA256 of(@NotNull ReadableByteChannel channel) throws IOException {
        return SharedUtil.forReadableChannel(newDigest(), channel, SHA256::new);
    }

    public static @NotNull SHA256 of(@NotNull Path path) throws IOException {
        return SharedUtil.forPath(newDigest(), path, SHA256::new);
    }

    public static @NotNull SHA256 of(byte @NotNull [] data, int off, int len) {
        // The range is handed to the digest unchanged, so off and len must lie within data.
        return SharedUtil.forBytes(newDigest(), data, off, len, SHA256::new);
    }

    public static @NotNull SHA256 of(byte @NotNull [] data) {
        return of(data, 0, data.length);
    }

    /**
     * The returned stream is built around the given stream and a fresh digest, with SHA256::new
     * supplied for building the result.
     */
    public static @NotNull MessageDigestInterceptedInputStream<SHA256> intercept(@NotNull InputStream inputStream) {
        return SharedUtil.forInterceptedInputStream(newDigest(), inputStream, SHA256::new);
    }

    @Override
    public int compareTo(@NotNull SHA256 o) {
        // Words are compared as unsigned from word0 down, so a word of 0xFFFFFFFF, which is -1 as
        // an int, orders after 0x00000001; the first differing word decides.
        int r = Integer.compareUnsigned(word0, o.word0);
        if (r != 0) return r;

        r = Integer.compareUnsigned(word1, o.word1);
        if (r != 0) return r;

        r = Integer.compareUnsigned(word2, o.word2);
        if (r != 0) return r;

        r = Integer.compareUnsigned(word3, o.word3);
        if (r != 0) return r;

        r = Integer.compareUnsigned(word4, o.word4);
        if (r != 0) return r;

        r = Integer.compareUnsigned(word5, o.word5);
        if (r != 0) return r;

        r = Integer.compareUnsigned(word6, o.word6);
        if (r != 0) return r;

        r = Integer.compareUnsigned(word7, o.word7);
        if (r != 0) return r;

        return 0;
    }

    /**
     * With ZERO as the argument, xor and or return an equal value, while and returns ZERO.
     */
    public @NotNull SHA256 xor(@NotNull SHA256 o) {
        return new SHA256(
                word0 ^ o.word0,
                word1 ^ o.word1,
                word2 ^ o.word2,
                word3 ^ o.word3,
                word4 ^ o.word4,
                word5 ^ o.word5,
                word6 ^ o.word6,
                word7 ^ o.word7
        );
    }

    public @NotNull SHA256 and(@NotNull SHA256 o) {
        return new SHA256(
                word0 & o.word0,
                word1 & o.word1,
                word2 & o.word2,
                word3 & o.word3,
                word4 & o.word4,
                word5 & o.word5,
                word6 & o.word6,
                word7 & o.word7
        );
    }

    public @NotNull SHA256 or(@NotNull SHA256 o) {
        return new SHA256(
                word0 | o.word0,
                word1 | o.word1,
                word2 | o.word2,
                word3 | o.word3,
                word4 | o.word4,
                word5 | o.word5,
                word6 | o.word6,
                word7 | o.word7
        );
    }

    /**
     * Flips all 256 bits; x.xor(x.inv()) has every bit set.
     */
    public @NotNull SHA256 inv() {
        return new SHA256(
                ~word0,
                ~word1,
                ~word2,
                ~word3,
                ~word4,
                ~word5,
                ~word6,
                ~word7
        );
    }

    /**
     * The sum ranges from 0 for ZERO to 256 when every bit is set; x.xor(y).bitCount() gives the
     * number of differing bits.
     */
    public int bitCount() {
        return Integer.bitCount(word0) +
                Integer.bitCount(word1) +
                Integer.bitCount(word2) +
                Integer.bitCount(word3) +
                Integer.bitCount(word4) +
                Integer.bitCount(word5) +
                Integer.bitCount(word6) +
                Integer.bitCount(word7);
    }
}
