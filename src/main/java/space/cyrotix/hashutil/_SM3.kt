/*
 * Extensions pass paths, streams, bytes or encoded strings to SM3.of; Java sees them as _SM3
 * statics.
 */
@file:JvmName("_SM3")

package space.cyrotix.hashutil

import java.io.InputStream
import java.nio.charset.Charset
import java.nio.file.Path

fun Path.SM3(): SM3 = SM3.of(this)

fun InputStream.SM3(): SM3 = SM3.of(this)

fun ByteArray.SM3(): SM3 = SM3.of(this)

/**
 * Defaults the charset to UTF-8.
 */
fun String.SM3(): SM3 = SM3(Charsets.UTF_8)

fun String.SM3(charset: Charset): SM3 = SM3.of(toByteArray(charset))
