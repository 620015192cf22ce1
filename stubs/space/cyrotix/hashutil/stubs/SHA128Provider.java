/*
 * Stand-in, for the tests and the example only: no security provider anywhere serves a message digest named
 * "SHA128", which SHA128 asks for, so this one serves it as the first 16 bytes of the JDK's SHA-256.
 */
package space.cyrotix.hashutil.stubs;

import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import space.cyrotix.hashutil.SHA128;

public final class SHA128Provider extends Provider {

	public static final String NAME = "SHA128StandIn";

	public SHA128Provider() {
		super(NAME, "1.0", "Stand-in: SHA128 as the first 16 bytes of SHA-256");
		this.put("MessageDigest.SHA128", Digest.class.getName());
	}

	public static final class Digest extends MessageDigestSpi {

		private final MessageDigest sha256;

		public Digest() throws NoSuchAlgorithmException {
			this.sha256 = MessageDigest.getInstance("SHA-256");
		}

		@Override
		protected int engineGetDigestLength() {
			return SHA128.SIZE_IN_BYTES;
		}

		@Override
		protected void engineUpdate(byte input) {
			this.sha256.update(input);
		}

		@Override
		protected void engineUpdate(byte @NotNull [] input, int offset, int len) {
			this.sha256.update(input, offset, len);
		}

		@Override
		protected byte @NotNull [] engineDigest() {
			return Arrays.copyOf(this.sha256.digest(), SHA128.SIZE_IN_BYTES);
		}

		@Override
		protected void engineReset() {
			this.sha256.reset();
		}
	}
}
