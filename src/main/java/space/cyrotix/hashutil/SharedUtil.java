/*
 * Static helpers hash a byte range, an input stream, a readable channel or a file with a given
 * MessageDigest and pass the resulting bytes to a constructor function that builds the hash type.
 * The channel and path helpers both lead to forInputStream, which wraps the stream in a
 * MessageDigestInterceptedInputStream, drains it and then asks that stream for the hash. Each
 * helper updates the digest it is handed.
 */
package space.cyrotix.hashutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

final class SharedUtil {

	/**
	 * Reads and writes a big-endian int in a byte[], so that the words hold the digest's bytes in their order.
	 */
	static final VarHandle AVH = MethodHandles.byteArrayViewVarHandle(int[].class, ByteOrder.BIG_ENDIAN);

	private SharedUtil() {
	}

	@NotNull
	static MessageDigest messageDigest(@NotNull String name) {
		try {
			return MessageDigest.getInstance(name);
		} catch (NoSuchAlgorithmException e) {
			// The checked exception becomes an unchecked one, so a digest name that no registered
			// provider serves fails at the point of use.
			throw new IllegalStateException("No installed security provider serves the " + name + " message digest.", e);
		}
	}

	@NotNull
	static <T> T forBytes(@NotNull MessageDigest digest, byte @NotNull [] data, int off, int len, @NotNull Function<byte[], T> constructor) {
		digest.update(data, off, len);
		// digest() also resets the digest, so the same instance can hash the next input.
		return constructor.apply(digest.digest());
	}

	@NotNull
	static <T> T forInputStream(@NotNull MessageDigest digest, @NotNull InputStream inputStream, @NotNull Function<byte[], T> constructor) throws IOException {
		MessageDigestInterceptedInputStream<T> intercepted = forInterceptedInputStream(digest, inputStream, constructor);
		// Draining into the null sink reads every byte so the digest sees all content, while the
		// bytes themselves are dropped.
		intercepted.transferTo(OutputStream.nullOutputStream());
		return intercepted.hash();
	}

	@NotNull
	static <T> T forReadableChannel(@NotNull MessageDigest digest, @NotNull ReadableByteChannel channel, @NotNull Function<byte[], T> constructor) throws IOException {
		// The channel is adapted but not closed here, so the caller keeps ownership of it.
		return forInputStream(digest, Channels.newInputStream(channel), constructor);
	}

	@NotNull
	static <T> T forPath(@NotNull MessageDigest digest, @NotNull Path path, @NotNull Function<byte[], T> constructor) throws IOException {
		// Try-with-resources closes the file even when reading throws.
		try (InputStream inputStream = Files.newInputStream(path)) {
			return forInputStream(digest, inputStream, constructor);
		}
	}

	@NotNull
	static <T> MessageDigestInterceptedInputStream<T> forInterceptedInputStream(@NotNull MessageDigest digest, @NotNull InputStream inputStream, @NotNull Function<byte[], T> constructor) {
		return new MessageDigestInterceptedInputStream<>(inputStream, digest, constructor);
	}
}
