@file:JvmName("_SHA1")

package space.cyrotix.hashutil

import java.io.InputStream
import java.nio.charset.Charset
import java.nio.file.Path

/**
 * @see SHA1.of(Path)
 */
public fun Path.SHA1(): SHA1 = SHA1.of(this)

/**
 * @see SHA1.of(InputStream)
 */
public fun InputStream.SHA1(): SHA1 = SHA1.of(this)

/**
 * @see SHA1.of(ByteArray)
 */
public fun ByteArray.SHA1(): SHA1 = SHA1.of(this)

/**
 * @see SHA1.of(ByteArray)
 */
@JvmOverloads
public fun String.SHA1(charset: Charset = Charsets.UTF_8): SHA1 = SHA1.of(this.toByteArray(charset))
