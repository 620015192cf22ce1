/*
 * Extensions pass paths, streams, bytes or encoded strings to SHA224.of; Java calls them as
 * statics on _SHA224.
 */
@file:JvmName("_SHA224")

package space.cyrotix.hashutil

import java.io.InputStream
import java.nio.charset.Charset
import java.nio.file.Path

fun Path.SHA224(): SHA224 = SHA224.of(this)

fun InputStream.SHA224(): SHA224 = SHA224.of(this)

fun ByteArray.SHA224(): SHA224 = SHA224.of(this)

/**
 * Defaults the charset to UTF-8.
 */
fun String.SHA224(): SHA224 = SHA224(Charsets.UTF_8)

fun String.SHA224(charset: Charset): SHA224 = SHA224.of(toByteArray(charset))
