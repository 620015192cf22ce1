@file:JvmName("_MD2")

package space.cyrotix.hashutil

import java.io.InputStream
import java.nio.charset.Charset
import java.nio.file.Path

/**
 * @see MD2.of(Path)
 */
public fun Path.MD2(): MD2 = MD2.of(this)

/**
 * @see MD2.of(InputStream)
 */
public fun InputStream.MD2(): MD2 = MD2.of(this)

/**
 * @see MD2.of(ByteArray)
 */
public fun ByteArray.MD2(): MD2 = MD2.of(this)

/**
 * @see MD2.of(ByteArray)
 */
@JvmOverloads
public fun String.MD2(charset: Charset = Charsets.UTF_8): MD2 = MD2.of(this.toByteArray(charset))
