@file:JvmName("_MD5")

package space.cyrotix.hashutil

import java.io.InputStream
import java.nio.charset.Charset
import java.nio.file.Path

/**
 * @see MD5.of(Path)
 */
public fun Path.MD5(): MD5 = MD5.of(this)

/**
 * @see MD5.of(InputStream)
 */
public fun InputStream.MD5(): MD5 = MD5.of(this)

/**
 * @see MD5.of(ByteArray)
 */
public fun ByteArray.MD5(): MD5 = MD5.of(this)

/**
 * @see MD5.of(ByteArray)
 */
@JvmOverloads
public fun String.MD5(charset: Charset = Charsets.UTF_8): MD5 = MD5.of(this.toByteArray(charset))
