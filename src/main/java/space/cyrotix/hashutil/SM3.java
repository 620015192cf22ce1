/*
 * Holds a 256-bit SM3 digest as eight int words. A value can come from a 32-byte array, from a
 * 64-character hex string, or from hashing streams, channels, files and byte ranges through
 * SharedUtil, with a fresh SM3 MessageDigest for each call. Words are read and written through
 * SharedUtil.AVH in 4-byte steps, so bytes() and the array constructor round-trip. Instances are
 * immutable: equality, hashing and ordering compare the words, and xor, and, or and inv return new
 * instances.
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

@Serializable(with = SM3Serializer.class)
public final class SM3 implements Comparable<SM3> {
	/**
	 * All eight words are zero, so xor or or with ZERO returns an equal hash, and and with it
	 * returns ZERO.
	 */
	@NotNull
	public static final SM3 ZERO = new SM3(0, 0, 0, 0, 0, 0, 0, 0);

	/**
	 * Returns a new digest on each call, because MessageDigest holds mutable state; each of and
	 * intercept method calls this itself, so none of them share a digest.
	 */
	private static @NotNull MessageDigest newDigest() {
		return SharedUtil.messageDigest("SM3");
	}

	/**
	 * 256 bits divided by 8 gives 32 bytes, which makes the hex form 64 characters long.
	 */
	public static final int SIZE_IN_BYTES = 256 / Byte.SIZE;

	private final int word0;
	private final int word1;
	private final int word2;
	private final int word3;
	private final int word4;
	private final int word5;
	private final int word6;
	private final int word7;

	/**
	 * Package-private, and it takes the words as they are with no checks; ZERO and the bitwise
	 * operations build their results through it.
	 */
	SM3(int word0, int word1, int word2, int word3,
		int word4, int word5, int word6, int word7) {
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
	 * Reads 32 bytes starting at offset, taking word0 from offset through word7 from offset + 28.
	 * The array length is not checked here, so callers must leave at least 32 bytes after offset.
	 */
	public SM3(byte @NotNull [] buffer, int offset) {
		this.word0 = (int) SharedUtil.AVH.get(buffer, offset + 0);
		this.word1 = (int) SharedUtil.AVH.get(buffer, offset + 4);
		this.word2 = (int) SharedUtil.AVH.get(buffer, offset + 8);
		this.word3 = (int) SharedUtil.AVH.get(buffer, offset + 12);

		this.word4 = (int) SharedUtil.AVH.get(buffer, offset + 16);
		this.word5 = (int) SharedUtil.AVH.get(buffer, offset + 20);
		this.word6 = (int) SharedUtil.AVH.get(buffer, offset + 24);
		this.word7 = (int) SharedUtil.AVH.get(buffer, offset + 28);
	}

	public SM3(byte @NotNull [] buffer) {
		// checkHashBytes runs as an argument before delegation, so a wrong-length array is
		// rejected before any word is read.
		this(checkHashBytes(buffer), 0);
	}

	public SM3(@NotNull final String hex) {
		// Length is checked before parseHex, so a 65-character string fails the length check,
		// while a 64-character string with non-hex characters still fails inside parseHex.
		this(HexFormat.of().parseHex(checkHashHex(hex)), 0);
	}

	private static String checkHashHex(String hex) {
		if (hex.length() != SIZE_IN_BYTES * 2) {
			throw new IllegalArgumentException("Expected a 64-character hexadecimal SM3 hash, but got " + hex.length() + " characters.");
		}
		return hex;
	}

	private static byte[] checkHashBytes(byte[] hash) {
		if (hash.length != SIZE_IN_BYTES) {
			throw new IllegalArgumentException("Expected a 32-byte SM3 hash, but got " + hash.length + " bytes.");
		}
		return hash;
	}

	public static @NotNull MessageDigest getMessageDigest() {
		return newDigest();
	}

	/**
	 * Writes the words in the same layout the array constructor reads, so new SM3(h.bytes(buf, 8),
	 * 8) equals h; it returns the same buffer, which allows chaining.
	 */
	public byte @NotNull [] bytes(byte @NotNull [] buffer, final int offset) {
		SharedUtil.AVH.set(buffer, offset + 0, this.word0);
		SharedUtil.AVH.set(buffer, offset + 4, this.word1);
		SharedUtil.AVH.set(buffer, offset + 8, this.word2);
		SharedUtil.AVH.set(buffer, offset + 12, this.word3);

		SharedUtil.AVH.set(buffer, offset + 16, this.word4);
		SharedUtil.AVH.set(buffer, offset + 20, this.word5);
		SharedUtil.AVH.set(buffer, offset + 24, this.word6);
		SharedUtil.AVH.set(buffer, offset + 28, this.word7);
		return buffer;
	}

	public byte @NotNull [] bytes() {
		return bytes(new byte[SIZE_IN_BYTES], 0);
	}

	@Override
	public @NotNull String toString() {
		// Formats the 32 bytes from bytes() as 64 lowercase hex characters, which the String
		// constructor accepts back.
		return HexFormat.of().formatHex(bytes());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SM3 other = (SM3) o;
		return (this.word0 == other.word0) && (this.word1 == other.word1) && (this.word2 == other.word2) && (this.word3 == other.word3)
				&& (this.word4 == other.word4) && (this.word5 == other.word5) && (this.word6 == other.word6) && (this.word7 == other.word7);
	}

	@Override
	public int hashCode() {
		// Folds the words together with the usual 31 multiplier, so instances that equals treats
		// as equal get equal codes.
		int result = word0;
		result = 31 * result + word1;
		result = 31 * result + word2;
		result = 31 * result + word3;
		result = 31 * result + word4;
		result = 31 * result + word5;
		result = 31 * result + word6;
		result = 31 * result + word7;

		return result;
	}

	public static @NotNull SM3 of(@NotNull InputStream inputStream) throws IOException {
		return SharedUtil.forInputStream(newDigest(), inputStream, SM3::new);
	}

	public static @NotNull SM3 of(@NotNull ReadableByteChannel channel) throws IOException {
		return SharedUtil.forReadableChannel(newDigest(), channel, SM3::new);
	}

	public static @NotNull SM3 of(@NotNull Path path) throws IOException {
		return SharedUtil.forPath(newDigest(), path, SM3::new);
	}

	/**
	 * Hashes len bytes starting at off; the other of overloads differ only in which source they
	 * feed to a fresh digest.
	 */
	public static @NotNull SM3 of(final byte @NotNull [] data, final int off, final int len) {
		return SharedUtil.forBytes(newDigest(), data, off, len, SM3::new);
	}

	public static @NotNull SM3 of(final byte @NotNull [] data) {
		return of(data, 0, data.length);
	}

	public static @NotNull MessageDigestInterceptedInputStream<SM3> intercept(@NotNull InputStream inputStream) {
		// Hands inputStream and a fresh digest to SharedUtil; SM3::new converts the digest output
		// into the result type.
		return SharedUtil.forInterceptedInputStream(newDigest(), inputStream, SM3::new);
	}

	@Override
	public int compareTo(@NotNull SM3 other) {
		// Compares word by word from word0 as unsigned ints, so 0x80000000 ranks above 0x7FFFFFFF,
		// where a signed comparison would put it below.
		int result = Integer.compareUnsigned(this.word0, other.word0);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word1, other.word1);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word2, other.word2);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word3, other.word3);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word4, other.word4);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word5, other.word5);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word6, other.word6);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word7, other.word7);
		if (result != 0) {
			return result;
		}
		return 0;
	}

	public @NotNull SM3 xor(@NotNull SM3 other) {
		return new SM3(this.word0 ^ other.word0, this.word1 ^ other.word1, this.word2 ^ other.word2, this.word3 ^ other.word3,
				this.word4 ^ other.word4, this.word5 ^ other.word5, this.word6 ^ other.word6, this.word7 ^ other.word7
		);
	}

	public @NotNull SM3 and(@NotNull SM3 other) {
		return new SM3(this.word0 & other.word0, this.word1 & other.word1, this.word2 & other.word2, this.word3 & other.word3,
				this.word4 & other.word4, this.word5 & other.word5, this.word6 & other.word6, this.word7 & other.word7
		);
	}

	public @NotNull SM3 or(@NotNull SM3 other) {
		return new SM3(this.word0 | other.word0, this.word1 | other.word1, this.word2 | other.word2, this.word3 | other.word3,
				this.word4 | other.word4, this.word5 | other.word5, this.word6 | other.word6, this.word7 | other.word7
		);
	}

	/**
	 * Flips all 256 bits, so applying it twice gives an equal hash.
	 */
	public @NotNull SM3 inv() {
		return new SM3(~word0, ~word1, ~word2, ~word3,
				~word4, ~word5, ~word6, ~word7
		);
	}


	/**
	 * Sums the set bits across the eight words, from 0 for ZERO to 256 for ZERO.inv(); applied to
	 * a.xor(b), it gives the number of differing bits.
	 */
	public int bitCount() {
		return Integer.bitCount(this.word0) + Integer.bitCount(this.word1) + Integer.bitCount(this.word2) + Integer.bitCount(this.word3)
				+ Integer.bitCount(this.word4) + Integer.bitCount(this.word5) + Integer.bitCount(this.word6) + Integer.bitCount(this.word7)
		;
	}
}
