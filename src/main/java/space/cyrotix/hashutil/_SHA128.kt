/*
 * Extensions pass paths, streams, bytes or encoded strings to SHA128.of; Java calls them as
 * statics on _SHA128.
 */
@file:JvmName("_SHA128")

package space.cyrotix.hashutil

import java.io.InputStream
import java.nio.charset.Charset
import java.nio.file.Path

fun Path.SHA128(): SHA128 = SHA128.of(this)

fun InputStream.SHA128(): SHA128 = SHA128.of(this)

fun ByteArray.SHA128(): SHA128 = SHA128.of(this)

/**
 * Defaults the charset to UTF-8.
 */
fun String.SHA128(): SHA128 = SHA128(Charsets.UTF_8)

fun String.SHA128(charset: Charset): SHA128 = SHA128.of(toByteArray(charset))
