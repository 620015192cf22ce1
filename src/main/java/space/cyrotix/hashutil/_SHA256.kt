/*
 * Extensions pass paths, streams, bytes or encoded strings to SHA256.of; Java calls them as
 * statics on _SHA256.
 */
@file:JvmName("_SHA256")

package space.cyrotix.hashutil

import java.io.InputStream
import java.nio.charset.Charset
import java.nio.file.Path

fun Path.SHA256(): SHA256 = SHA256.of(this)

fun InputStream.SHA256(): SHA256 = SHA256.of(this)

fun ByteArray.SHA256(): SHA256 = SHA256.of(this)

/**
 * Defaults the charset to UTF-8.
 */
fun String.SHA256(): SHA256 = SHA256(Charsets.UTF_8)

fun String.SHA256(charset: Charset): SHA256 = SHA256.of(toByteArray(charset))
