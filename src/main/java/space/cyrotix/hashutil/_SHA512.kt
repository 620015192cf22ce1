/*
 * Extensions pass paths, streams, bytes or encoded strings to SHA512.of; Java calls them as
 * statics on _SHA512.
 */
@file:JvmName("_SHA512")

package space.cyrotix.hashutil

import java.io.InputStream
import java.nio.charset.Charset
import java.nio.file.Path

fun Path.SHA512(): SHA512 = SHA512.of(this)

fun InputStream.SHA512(): SHA512 = SHA512.of(this)

fun ByteArray.SHA512(): SHA512 = SHA512.of(this)

/**
 * Defaults the charset to UTF-8.
 */
fun String.SHA512(): SHA512 = SHA512(Charsets.UTF_8)

fun String.SHA512(charset: Charset): SHA512 = SHA512.of(toByteArray(charset))
