/*
 * Holds a SHA-512 digest as sixteen final 32-bit words and converts it between byte arrays, hex
 * strings and the digest of streams, channels, files or byte ranges. Bytes move through
 * SharedUtil.AVH four at a time in both directions. The static of and intercept methods run a
 * MessageDigest from newDigest and pass its output to a SHA512 constructor. Equality, hashing and
 * ordering all work on the sixteen words, with ordering comparing them as unsigned from word0 to
 * word15. The bitwise methods return new instances, so a value never changes once it is built.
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

/**
 * Serialization is handed to SHA512Serializer through the annotation.
 */
@Serializable(with = SHA512Serializer.class)
public final class SHA512 implements Comparable<SHA512> {
	/**
	 * All sixteen words are zero, so x.xor(ZERO) and x.or(ZERO) equal x, and ZERO.bitCount() is 0.
	 */
	@NotNull
	public static final SHA512 ZERO = new SHA512(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

	/**
	 * Every digest in the class comes from this one call with the algorithm name "SHA512",
	 * including the one returned by getMessageDigest.
	 */
	private static @NotNull MessageDigest newDigest() {
		return SharedUtil.messageDigest("SHA512");
	}

	/**
	 * 512 bits / 8 = 64 bytes; the hex form is twice that, 128 characters.
	 */
	public static final int SIZE_IN_BYTES = 512 / Byte.SIZE;

	/**
	 * The 64 bytes are stored as sixteen ints: word0 holds bytes 0 to 3, word1 holds bytes 4 to 7,
	 * and so on up to word15 at bytes 60 to 63.
	 */
	private final int word0;
	private final int word1;
	private final int word2;
	private final int word3;
	private final int word4;
	private final int word5;
	private final int word6;
	private final int word7;
	private final int word8;
	private final int word9;
	private final int word10;
	private final int word11;
	private final int word12;
	private final int word13;
	private final int word14;
	private final int word15;

	/**
	 * Takes the words as given, with no checks; ZERO and the bitwise methods build their results
	 * through it.
	 */
	SHA512(int word0, int word1, int word2, int word3,
		   int word4, int word5, int word6, int word7,
		   int word8, int word9, int word10, int word11,
		   int word12, int word13, int word14, int word15) {
		this.word0 = word0;
		this.word1 = word1;
		this.word2 = word2;
		this.word3 = word3;
		this.word4 = word4;
		this.word5 = word5;
		this.word6 = word6;
		this.word7 = word7;

		this.word8 = word8;
		this.word9 = word9;
		this.word10 = word10;
		this.word11 = word11;
		this.word12 = word12;
		this.word13 = word13;
		this.word14 = word14;
		this.word15 = word15;

	}

	/**
	 * Reads 64 bytes starting at offset, four per word. Unlike the single-array constructor it
	 * does not check the array length, so the buffer must hold at least offset + 64 bytes.
	 */
	public SHA512(byte @NotNull [] buffer, int offset) {
		this.word0 = (int) SharedUtil.AVH.get(buffer, offset + 0);
		this.word1 = (int) SharedUtil.AVH.get(buffer, offset + 4);
		this.word2 = (int) SharedUtil.AVH.get(buffer, offset + 8);
		this.word3 = (int) SharedUtil.AVH.get(buffer, offset + 12);

		this.word4 = (int) SharedUtil.AVH.get(buffer, offset + 16);
		this.word5 = (int) SharedUtil.AVH.get(buffer, offset + 20);
		this.word6 = (int) SharedUtil.AVH.get(buffer, offset + 24);
		this.word7 = (int) SharedUtil.AVH.get(buffer, offset + 28);

		this.word8 = (int) SharedUtil.AVH.get(buffer, offset + 32);
		this.word9 = (int) SharedUtil.AVH.get(buffer, offset + 36);
		this.word10 = (int) SharedUtil.AVH.get(buffer, offset + 40);
		this.word11 = (int) SharedUtil.AVH.get(buffer, offset + 44);

		this.word12 = (int) SharedUtil.AVH.get(buffer, offset + 48);
		this.word13 = (int) SharedUtil.AVH.get(buffer, offset + 52);
		this.word14 = (int) SharedUtil.AVH.get(buffer, offset + 56);
		this.word15 = (int) SharedUtil.AVH.get(buffer, offset + 60);
	}

	/**
	 * Rejects any array that is not exactly 64 bytes before reading from offset 0; for example, a
	 * 32-byte array fails with IllegalArgumentException.
	 */
	public SHA512(byte @NotNull [] buffer) {
		this(checkHashBytes(buffer), 0);
	}

	/**
	 * The length is checked first. HexFormat then parses the pairs, accepting upper- and
	 * lower-case digits, and throws IllegalArgumentException for any non-hex character.
	 */
	public SHA512(@NotNull final String hex) {
		this(HexFormat.of().parseHex(checkHashHex(hex)), 0);
	}

	/**
	 * Only the length is checked here, since 128 characters are needed to give 64 bytes.
	 */
	private static String checkHashHex(String hex) {
		if (hex.length() != SIZE_IN_BYTES * 2) {
			throw new IllegalArgumentException("Expected a 128-character hexadecimal SHA512 hash, but got " + hex.length() + " characters.");
		}
		return hex;
	}

	private static byte[] checkHashBytes(byte[] hash) {
		if (hash.length != SIZE_IN_BYTES) {
			throw new IllegalArgumentException("Expected a 64-byte SHA512 hash, but got " + hash.length + " bytes.");
		}
		return hash;
	}

	/**
	 * Exposes the same digest source the of methods use, for callers who feed data in themselves.
	 */
	public static @NotNull MessageDigest getMessageDigest() {
		return newDigest();
	}

	/**
	 * Writes the words back in the same layout the buffer constructor reads, filling offset to
	 * offset + 63. It returns the same buffer, so a caller can pass in a reused array and chain
	 * the call.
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

		SharedUtil.AVH.set(buffer, offset + 32, this.word8);
		SharedUtil.AVH.set(buffer, offset + 36, this.word9);
		SharedUtil.AVH.set(buffer, offset + 40, this.word10);
		SharedUtil.AVH.set(buffer, offset + 44, this.word11);

		SharedUtil.AVH.set(buffer, offset + 48, this.word12);
		SharedUtil.AVH.set(buffer, offset + 52, this.word13);
		SharedUtil.AVH.set(buffer, offset + 56, this.word14);
		SharedUtil.AVH.set(buffer, offset + 60, this.word15);
		return buffer;
	}

	/**
	 * Allocates a new 64-byte array each call, so callers may keep or change the result freely.
	 */
	public byte @NotNull [] bytes() {
		return bytes(new byte[SIZE_IN_BYTES], 0);
	}

	@Override
	public @NotNull String toString() {
		// HexFormat.of() formats in lower case, so the result is 128 lower-case characters, which
		// the String constructor accepts.
		return HexFormat.of().formatHex(bytes());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Because the class is final, the exact-class check behaves like instanceof; null and
		// other types give false.
		if (o == null || getClass() != o.getClass()) return false;
		SHA512 other = (SHA512) o;
		return (this.word0 == other.word0) && (this.word1 == other.word1) && (this.word2 == other.word2) && (this.word3 == other.word3)
				&& (this.word4 == other.word4) && (this.word5 == other.word5) && (this.word6 == other.word6) && (this.word7 == other.word7)
				&& (this.word8 == other.word8) && (this.word9 == other.word9) && (this.word10 == other.word10) && (this.word11 == other.word11)
				&& (this.word12 == other.word12) && (this.word13 == other.word13) && (this.word14 == other.word14) && (this.word15 == other.word15);
	}

	@Override
	public int hashCode() {
		// Folds the words in order from word0 to word15 with multiplier 31, letting int arithmetic
		// wrap. Values that are equal under equals always get equal codes.
		int result = word0;
		result = 31 * result + word1;
		result = 31 * result + word2;
		result = 31 * result + word3;
		result = 31 * result + word4;
		result = 31 * result + word5;
		result = 31 * result + word6;
		result = 31 * result + word7;

		result = 31 * result + word8;
		result = 31 * result + word9;
		result = 31 * result + word10;
		result = 31 * result + word11;
		result = 31 * result + word12;
		result = 31 * result + word13;
		result = 31 * result + word14;
		result = 31 * result + word15;

		return result;
	}

	/**
	 * Each of overload gets its own digest from newDigest and lets SharedUtil feed the source into
	 * it; SHA512::new then builds the value from the digest output.
	 */
	public static @NotNull SHA512 of(@NotNull InputStream inputStream) throws IOException {
		return SharedUtil.forInputStream(newDigest(), inputStream, SHA512::new);
	}

	public static @NotNull SHA512 of(@NotNull ReadableByteChannel channel) throws IOException {
		return SharedUtil.forReadableChannel(newDigest(), channel, SHA512::new);
	}

	public static @NotNull SHA512 of(@NotNull Path path) throws IOException {
		return SharedUtil.forPath(newDigest(), path, SHA512::new);
	}

	public static @NotNull SHA512 of(final byte @NotNull [] data, final int off, final int len) {
		return SharedUtil.forBytes(newDigest(), data, off, len, SHA512::new);
	}

	/**
	 * Hashes the whole array: offset 0 and length data.length.
	 */
	public static @NotNull SHA512 of(final byte @NotNull [] data) {
		return of(data, 0, data.length);
	}

	/**
	 * Wraps the stream with a digest from newDigest, with SHA512::new supplied to build the value
	 * from that digest.
	 */
	public static @NotNull MessageDigestInterceptedInputStream<SHA512> intercept(@NotNull InputStream inputStream) {
		return SharedUtil.forInterceptedInputStream(newDigest(), inputStream, SHA512::new);
	}


	/**
	 * Orders by word0 first and moves to the next word only on a tie. Words compare as unsigned,
	 * so 0x80000000 sorts after 0x7FFFFFFF even though it is smaller as a signed int. The result
	 * is 0 only when all sixteen words match, which agrees with equals.
	 */
	@Override
	public int compareTo(@NotNull SHA512 other) {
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
		result = Integer.compareUnsigned(this.word8, other.word8);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word9, other.word9);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word10, other.word10);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word11, other.word11);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word12, other.word12);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word13, other.word13);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word14, other.word14);
		if (result != 0) {
			return result;
		}
		result = Integer.compareUnsigned(this.word15, other.word15);
		if (result != 0) {
			return result;
		}
		return 0;
	}

	/**
	 * Applies XOR word by word into a new value. So a.xor(a) equals ZERO, and a.xor(b).bitCount()
	 * counts the bits where a and b differ.
	 */
	public @NotNull SHA512 xor(@NotNull SHA512 other) {
		return new SHA512(this.word0 ^ other.word0, this.word1 ^ other.word1, this.word2 ^ other.word2, this.word3 ^ other.word3,
				this.word4 ^ other.word4, this.word5 ^ other.word5, this.word6 ^ other.word6, this.word7 ^ other.word7,
				this.word8 ^ other.word8, this.word9 ^ other.word9, this.word10 ^ other.word10, this.word11 ^ other.word11,
				this.word12 ^ other.word12, this.word13 ^ other.word13, this.word14 ^ other.word14, this.word15 ^ other.word15
		);
	}

	/**
	 * Applies AND word by word into a new value; a.and(a.inv()) equals ZERO.
	 */
	public @NotNull SHA512 and(@NotNull SHA512 other) {
		return new SHA512(this.word0 & other.word0, this.word1 & other.word1, this.word2 & other.word2, this.word3 & other.word3,
				this.word4 & other.word4, this.word5 & other.word5, this.word6 & other.word6, this.word7 & other.word7,
				this.word8 & other.word8, this.word9 & other.word9, this.word10 & other.word10, this.word11 & other.word11,
				this.word12 & other.word12, this.word13 & other.word13, this.word14 & other.word14, this.word15 & other.word15
		);
	}

	/**
	 * Applies OR word by word into a new value; a.or(a.inv()) has all 512 bits set.
	 */
	public @NotNull SHA512 or(@NotNull SHA512 other) {
		return new SHA512(this.word0 | other.word0, this.word1 | other.word1, this.word2 | other.word2, this.word3 | other.word3,
				this.word4 | other.word4, this.word5 | other.word5, this.word6 | other.word6, this.word7 | other.word7,
				this.word8 | other.word8, this.word9 | other.word9, this.word10 | other.word10, this.word11 | other.word11,
				this.word12 | other.word12, this.word13 | other.word13, this.word14 | other.word14, this.word15 | other.word15
		);
	}

	/**
	 * Flips every bit, so ZERO.inv().bitCount() is 512, and applying inv twice gives back an equal
	 * value.
	 */
	public @NotNull SHA512 inv() {
		return new SHA512(~word0, ~word1, ~word2, ~word3,
				~word4, ~word5, ~word6, ~word7,
				~word8, ~word9, ~word10, ~word11,
				~word12, ~word13, ~word14, ~word15
		);
	}


	/**
	 * Sums the set bits over the sixteen words, giving 0 for ZERO and 512 when every word is -1.
	 */
	public int bitCount() {
		return Integer.bitCount(this.word0) + Integer.bitCount(this.word1) + Integer.bitCount(this.word2) + Integer.bitCount(this.word3)
				+ Integer.bitCount(this.word4) + Integer.bitCount(this.word5) + Integer.bitCount(this.word6) + Integer.bitCount(this.word7)
				+ Integer.bitCount(this.word8) + Integer.bitCount(this.word9) + Integer.bitCount(this.word10) + Integer.bitCount(this.word11)
				+ Integer.bitCount(this.word12) + Integer.bitCount(this.word13) + Integer.bitCount(this.word14) + Integer.bitCount(this.word15)
				;
	}
}
