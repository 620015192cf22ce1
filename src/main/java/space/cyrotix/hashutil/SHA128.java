/*
 * Holds a 16-byte digest as four final int words, computed by a MessageDigest requested from
 * SharedUtil under the name SHA128. Every of overload and intercept pairs a digest from newDigest
 * with SHA128::new and leaves reading and building to SharedUtil. The array and hex constructors
 * check length and then go through the offset constructor. bytes and toString turn the words back
 * into bytes and hex, and equality, ordering and the bitwise methods use the words alone.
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

@Serializable(with = SHA128Serializer.class)
public final class SHA128 implements Comparable<SHA128> {

	/**
	 * The zero value: y.and(ZERO) equals ZERO for every y, and ZERO.bitCount() is 0.
	 */
	@NotNull
	public static final SHA128 ZERO = new SHA128(0, 0, 0, 0);

	/**
	 * The size of SHA128 in bytes.
	 */
	public static final int SIZE_IN_BYTES = 16;

	/**
	 * Bytes 0 to 15 are split four per word, word0 first.
	 */
	private final int word0, word1, word2, word3;

	@NotNull
	private static MessageDigest newDigest() {
		return SharedUtil.messageDigest("SHA128");
	}

	/**
	 * Skips validation because callers pass already-formed words.
	 */
	SHA128(int word0, int word1, int word2, int word3) {
		this.word0 = word0;
		this.word1 = word1;
		this.word2 = word2;
		this.word3 = word3;
	}

	/**
	 * Reads four ints from off to off+15 without checking the array length, so a digest can be
	 * read out of a larger buffer in place.
	 */
	public SHA128(byte @NotNull [] arr, int off) {
		this.word0 = (int) SharedUtil.AVH.get(arr, off + 0);
		this.word1 = (int) SharedUtil.AVH.get(arr, off + 4);
		this.word2 = (int) SharedUtil.AVH.get(arr, off + 8);
		this.word3 = (int) SharedUtil.AVH.get(arr, off + 12);
	}

	/**
	 * Accepts only an array of exactly 16 bytes, which is then read from index 0.
	 */
	public SHA128(byte @NotNull [] arr) {
		this(checkHashBytes(arr), 0);
	}

	public SHA128(@NotNull String hex) {
		this(HexFormat.of().parseHex(checkHashHex(hex)), 0);
	}

	/**
	 * Enforces a 32-character length, that is 16 bytes at two hex digits each.
	 */
	private static String checkHashHex(String hex) {
		if (hex.length() != SIZE_IN_BYTES * 2) {
			throw new IllegalArgumentException("Expected a 32-character hexadecimal SHA128 hash, but got " + hex.length() + " characters.");
		}
		return hex;
	}

	private static byte[] checkHashBytes(byte[] hash) {
		if (hash.length != SIZE_IN_BYTES) {
			throw new IllegalArgumentException("Expected a 16-byte SHA128 hash, but got " + hash.length + " bytes.");
		}
		return hash;
	}

	@NotNull
	public static MessageDigest getMessageDigest() {
		return newDigest();
	}

	/**
	 * Writes the words at the offsets the reading constructor uses, so a value survives bytes(arr,
	 * off) followed by new SHA128(arr, off) unchanged.
	 */
	public byte @NotNull [] bytes(byte @NotNull [] arr, int off) {
		SharedUtil.AVH.set(arr, off + 0, this.word0);
		SharedUtil.AVH.set(arr, off + 4, this.word1);
		SharedUtil.AVH.set(arr, off + 8, this.word2);
		SharedUtil.AVH.set(arr, off + 12, this.word3);
		return arr;
	}

	/**
	 * Returns a new 16-byte array filled from offset 0.
	 */
	public byte @NotNull [] bytes() {
		return bytes(new byte[SIZE_IN_BYTES], 0);
	}

	@Override
	@NotNull
	public String toString() {
		return HexFormat.of().formatHex(bytes());
	}

	/**
	 * The getClass test matches instanceof here because SHA128 is final.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		SHA128 sha128 = (SHA128) other;
		return this.word0 == sha128.word0 && this.word1 == sha128.word1 && this.word2 == sha128.word2 && this.word3 == sha128.word3;
	}

	@Override
	public int hashCode() {
		int r = this.word0;
		r = 31 * r + this.word1;
		r = 31 * r + this.word2;
		r = 31 * r + this.word3;
		return r;
	}

	@NotNull
	public static SHA128 of(@NotNull InputStream inputStream) throws IOException {
		return SharedUtil.forInputStream(SHA128.newDigest(), inputStream, SHA128::new);
	}

	@NotNull
	public static SHA128 of(@NotNull ReadableByteChannel channel) throws IOException {
		return SharedUtil.forReadableChannel(SHA128.newDigest(), channel, SHA128::new);
	}

	@NotNull
	public static SHA128 of(@NotNull Path path) throws IOException {
		return SharedUtil.forPath(SHA128.newDigest(), path, SHA128::new);
	}

	@NotNull
	public static SHA128 of(byte @NotNull [] data, int off, int len) {
		// Leaves the byte range to SharedUtil.forBytes; nothing in this method checks off and len.
		return SharedUtil.forBytes(SHA128.newDigest(), data, off, len, SHA128::new);
	}

	@NotNull
	public static SHA128 of(byte @NotNull [] data) {
		return SHA128.of(data, 0, data.length);
	}

	@NotNull
	public static MessageDigestInterceptedInputStream<SHA128> intercept(@NotNull InputStream inputStream) {
		return SharedUtil.forInterceptedInputStream(SHA128.newDigest(), inputStream, SHA128::new);
	}

	/**
	 * Compares the words in order and unsigned, so the sign bit does not flip the ordering:
	 * 0x00000001 sorts below 0xFFFFFFFF. Returns 0 only when all four words match.
	 */
	@Override
	public int compareTo(@NotNull SHA128 other) {
		int r;
		r = Integer.compareUnsigned(this.word0, other.word0);
		if (r != 0) {
			return r;
		}
		r = Integer.compareUnsigned(this.word1, other.word1);
		if (r != 0) {
			return r;
		}
		r = Integer.compareUnsigned(this.word2, other.word2);
		if (r != 0) {
			return r;
		}
		r = Integer.compareUnsigned(this.word3, other.word3);
		if (r != 0) {
			return r;
		}
		return 0;
	}

	@NotNull
	public SHA128 xor(@NotNull SHA128 other) {
		return new SHA128(this.word0 ^ other.word0, this.word1 ^ other.word1, this.word2 ^ other.word2, this.word3 ^ other.word3);
	}

	@NotNull
	public SHA128 and(@NotNull SHA128 other) {
		return new SHA128(this.word0 & other.word0, this.word1 & other.word1, this.word2 & other.word2, this.word3 & other.word3);
	}

	@NotNull
	public SHA128 or(@NotNull SHA128 other) {
		return new SHA128(this.word0 | other.word0, this.word1 | other.word1, this.word2 | other.word2, this.word3 | other.word3);
	}

	/**
	 * Flips all 128 bits; x.inv().inv() equals x, and x.bitCount() + x.inv().bitCount() is 128.
	 */
	@NotNull
	public SHA128 inv() {
		return new SHA128(~this.word0, ~this.word1, ~this.word2, ~this.word3);
	}

	public int bitCount() {
		return Integer.bitCount(this.word0) + Integer.bitCount(this.word1) + Integer.bitCount(this.word2) + Integer.bitCount(this.word3);
	}
}
