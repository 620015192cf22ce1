package space.cyrotix.hashutil;

import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the bytes of a stream through unchanged and updates a digest with each of them.
 *
 * @param <T> the hash type that {@link #hash()} gives
 */
public final class MessageDigestInterceptedInputStream<T> extends DigestInputStream {

	private final Function<byte[], T> constructor;

	MessageDigestInterceptedInputStream(@NotNull InputStream inputStream, @NotNull MessageDigest digest, @NotNull Function<byte[], T> constructor) {
		super(inputStream, digest);
		this.constructor = constructor;
	}

	/**
	 * Gives the hash of all the bytes read through this stream, and resets the digest.
	 */
	@NotNull
	public T hash() {
		return this.constructor.apply(this.getMessageDigest().digest());
	}
}
