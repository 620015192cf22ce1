/*
 * Runs the same checks on all eight hash types by driving each one through a table of function
 * references. A Kind holds one type's hashing entry points, conversions, bitwise operations,
 * serializer and zero value, together with the expected lowercase hex digest of "abc". The kinds
 * list holds one Kind per type, and each HashTest method loops over that list and calls one Kind
 * check. HashTest's init registers the providers that SM3 and SHA128 lookups need before any test
 * hashes anything. The test data is 100,000 bytes from a seeded Random, so every run sees the same
 * input.
 */
package space.cyrotix.hashutil

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.security.Security
import java.util.HexFormat
import kotlin.experimental.and
import kotlin.experimental.inv
import kotlin.experimental.or
import kotlin.experimental.xor
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.jupiter.api.io.TempDir
import space.cyrotix.hashutil.stubs.SHA128Provider

/** The calls of one hash type, so that each job is checked for all eight types. */
class Kind<T : Comparable<T>>(
    val abc: String,
    val ofString: (String) -> T,
    val ofBytes: (ByteArray) -> T,
    val ofRange: (ByteArray, Int, Int) -> T,
    val ofStream: (InputStream) -> T,
    val ofChannel: (ReadableByteChannel) -> T,
    val ofPath: (Path) -> T,
    val intercept: (InputStream) -> MessageDigestInterceptedInputStream<T>,
    val digest: () -> MessageDigest,
    val fromHex: (String) -> T,
    val fromBytes: (ByteArray) -> T,
    val fromBytesAt: (ByteArray, Int) -> T,
    val bytes: (T) -> ByteArray,
    val bytesAt: (T, ByteArray, Int) -> ByteArray,
    val serializer: KSerializer<T>,
    val xor: (T, T) -> T,
    val and: (T, T) -> T,
    val or: (T, T) -> T,
    val inv: (T) -> T,
    val bitCount: (T) -> Int,
    val zero: T,
) {
    /**
     * The simple class name of zero, such as "MD5", labels every assertion message and names the
     * file that streams writes. Its lowercase form must also match the Hashes property names in
     * the JSON test.
     */
    val name: String = zero.javaClass.simpleName

    /**
     * Checks the type's toString against abc and also the raw MessageDigest from digest(), so
     * toString must give the same lowercase hex that HexFormat.of() produces.
     */
    fun knownAnswer() {
        assertEquals(abc, ofString("abc").toString(), name)
        assertEquals(abc, HexFormat.of().formatHex(digest().digest("abc".toByteArray())), name)
    }

    /**
     * All four input routes must hash to the same value as ofBytes(data). Files.write returns the
     * path it wrote, so ofPath reads the file just created. "missing" is never written, so ofPath
     * must surface an IOException.
     */
    fun streams(data: ByteArray, dir: Path) {
        val expected = ofBytes(data)
        assertEquals(expected, ofStream(ByteArrayInputStream(data)), name)
        assertEquals(expected, ofChannel(Channels.newChannel(ByteArrayInputStream(data))), name)
        assertEquals(expected, ofPath(Files.write(dir.resolve(name), data)), name)
        assertFailsWith<IOException>(name) { ofPath(dir.resolve("missing")) }

        // One read() and then transferTo covers both the single-byte and the bulk read paths.
        // hash() is called only after the stream is drained, because it digests whatever has been
        // read so far.
        val intercepted = intercept(ByteArrayInputStream(data))
        val passed = ByteArrayOutputStream()
        passed.write(intercepted.read())
        intercepted.transferTo(passed)
        assertContentEquals(data, passed.toByteArray(), name)
        assertEquals(expected, intercepted.hash(), name)
    }

    /**
     * ofRange takes an offset and a length. Offset 3 with length 1000 covers indices 3 through
     * 1002, which is what copyOfRange(3, 1003) gives, since its end index is exclusive.
     */
    fun range(data: ByteArray) {
        assertEquals(ofBytes(data.copyOfRange(3, 1003)), ofRange(data, 3, 1000), name)
    }

    /**
     * bytesAt writes into a buffer 5 bytes larger than the hash, starting at offset 3, and returns
     * that buffer. For MD5 that is a 21-byte buffer with the hash at indices 3 to 18, and
     * fromBytesAt must read it back from the same offset.
     */
    fun hexAndBytes() {
        val x = fromHex(abc)
        val raw = bytes(x)
        assertEquals(abc, HexFormat.of().formatHex(raw), name)
        assertEquals(x, fromBytes(raw), name)
        val at = bytesAt(x, ByteArray(raw.size + 5), 3)
        assertContentEquals(raw, at.copyOfRange(3, 3 + raw.size), name)
        assertEquals(x, fromBytesAt(at, 3), name)

        // The messages must match exactly. The hex input is two characters short, so MD5 gets 30
        // instead of 32. The byte input is one byte too long because raw + 0 appends a zero byte,
        // so MD5 gets 17 instead of 16.
        assertEquals(
            "Expected a ${abc.length}-character hexadecimal $name hash, but got ${abc.length - 2} characters.",
            assertFailsWith<IllegalArgumentException> { fromHex(abc.drop(2)) }.message
        )
        assertEquals(
            "Expected a ${raw.size}-byte $name hash, but got ${raw.size + 1} bytes.",
            assertFailsWith<IllegalArgumentException> { fromBytes(raw + 0) }.message
        )
    }

    /**
     * Each index gets four values, so MD5 yields 64 values. Sorting by hex string equals the
     * natural order only if compareTo reads bytes as unsigned, most significant first; read as
     * signed bytes, 0x80 and 0xff would sort below 0x00.
     */
    fun compare() {
        // values that differ in one byte at a time, with and without its top bit, so every word is compared
        val base = bytes(fromHex(abc))
        val values = base.indices.flatMap { i ->
            listOf(0x00, 0x7f, 0x80, 0xff).map { fromBytes(base.copyOf().also { b -> b[i] = it.toByte() }) }
        }
        assertEquals(values.sortedBy { it.toString() }, values.sorted(), name)

        // values[0] and values[1] differ only in their first byte, 0x00 against 0x7f. Parsing
        // toString back must give an equal value with an equal hash code.
        val copy = fromHex(values[1].toString())
        assertEquals(values[1], copy, name)
        assertEquals(values[1].hashCode(), copy.hashCode(), name)
        assertNotEquals(values[0], values[1], name)
    }

    /**
     * The hashes of "a" and "b" give two different operands, and each operation is checked byte by
     * byte. bitCount masks each byte with 0xff, so the byte -1 counts 8 bits, not the 32 an
     * unmasked Int would give. zero must be all zero bytes.
     */
    fun bitwise() {
        val a = ofString("a")
        val b = ofString("b")
        val x = bytes(a)
        val y = bytes(b)
        assertContentEquals(ByteArray(x.size) { x[it] xor y[it] }, bytes(xor(a, b)), name)
        assertContentEquals(ByteArray(x.size) { x[it] and y[it] }, bytes(and(a, b)), name)
        assertContentEquals(ByteArray(x.size) { x[it] or y[it] }, bytes(or(a, b)), name)
        assertContentEquals(ByteArray(x.size) { x[it].inv() }, bytes(inv(a)), name)
        assertEquals(x.sumOf { Integer.bitCount(it.toInt() and 0xff) }, bitCount(a), name)
        assertContentEquals(ByteArray(x.size), bytes(zero), name)
    }

    /**
     * The serializer writes the hex as a quoted JSON string. Decoding the two-character string
     * "ab" must raise a SerializationException carrying the same length message that fromHex uses.
     */
    fun serialize() {
        val json = Json.encodeToString(serializer, fromHex(abc))
        assertEquals("\"$abc\"", json, name)
        assertEquals(fromHex(abc), Json.decodeFromString(serializer, json), name)
        assertEquals(
            "Expected a ${abc.length}-character hexadecimal $name hash, but got 2 characters.",
            assertFailsWith<SerializationException> { Json.decodeFromString(serializer, "\"ab\"") }.message
        )
    }
}

val kinds = listOf(
    Kind("da853b0d3f88d99b30283a69e6ded6bb", String::MD2, ByteArray::MD2, MD2::of, InputStream::MD2, MD2::of,
        Path::MD2, MD2::intercept, MD2::getMessageDigest, ::MD2, ::MD2, ::MD2, MD2::bytes, MD2::bytes, MD2Serializer,
        MD2::xor, MD2::and, MD2::or, MD2::inv, MD2::bitCount, MD2.ZERO),
    Kind("900150983cd24fb0d6963f7d28e17f72", String::MD5, ByteArray::MD5, MD5::of, InputStream::MD5, MD5::of,
        Path::MD5, MD5::intercept, MD5::getMessageDigest, ::MD5, ::MD5, ::MD5, MD5::bytes, MD5::bytes, MD5Serializer,
        MD5::xor, MD5::and, MD5::or, MD5::inv, MD5::bitCount, MD5.ZERO),
    Kind("a9993e364706816aba3e25717850c26c9cd0d89d", String::SHA1, ByteArray::SHA1, SHA1::of, InputStream::SHA1, SHA1::of,
        Path::SHA1, SHA1::intercept, SHA1::getMessageDigest, ::SHA1, ::SHA1, ::SHA1, SHA1::bytes, SHA1::bytes, SHA1Serializer,
        SHA1::xor, SHA1::and, SHA1::or, SHA1::inv, SHA1::bitCount, SHA1.ZERO),
    // the stand-in's rule: the first 16 bytes of SHA-256
    Kind("ba7816bf8f01cfea414140de5dae2223", String::SHA128, ByteArray::SHA128, SHA128::of, InputStream::SHA128, SHA128::of,
        Path::SHA128, SHA128::intercept, SHA128::getMessageDigest, ::SHA128, ::SHA128, ::SHA128, SHA128::bytes, SHA128::bytes,
        SHA128Serializer, SHA128::xor, SHA128::and, SHA128::or, SHA128::inv, SHA128::bitCount, SHA128.ZERO),
    Kind("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", String::SHA224, ByteArray::SHA224, SHA224::of,
        InputStream::SHA224, SHA224::of, Path::SHA224, SHA224::intercept, SHA224::getMessageDigest, ::SHA224, ::SHA224,
        ::SHA224, SHA224::bytes, SHA224::bytes, SHA224Serializer, SHA224::xor, SHA224::and, SHA224::or, SHA224::inv,
        SHA224::bitCount, SHA224.ZERO),
    Kind("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", String::SHA256, ByteArray::SHA256, SHA256::of,
        InputStream::SHA256, SHA256::of, Path::SHA256, SHA256::intercept, SHA256::getMessageDigest, ::SHA256, ::SHA256,
        ::SHA256, SHA256::bytes, SHA256::bytes, SHA256Serializer, SHA256::xor, SHA256::and, SHA256::or, SHA256::inv,
        SHA256::bitCount, SHA256.ZERO),
    Kind("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
        String::SHA512, ByteArray::SHA512, SHA512::of, InputStream::SHA512, SHA512::of, Path::SHA512, SHA512::intercept,
        SHA512::getMessageDigest, ::SHA512, ::SHA512, ::SHA512, SHA512::bytes, SHA512::bytes, SHA512Serializer, SHA512::xor,
        SHA512::and, SHA512::or, SHA512::inv, SHA512::bitCount, SHA512.ZERO),
    Kind("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", String::SM3, ByteArray::SM3, SM3::of,
        InputStream::SM3, SM3::of, Path::SM3, SM3::intercept, SM3::getMessageDigest, ::SM3, ::SM3, ::SM3, SM3::bytes,
        SM3::bytes, SM3Serializer, SM3::xor, SM3::and, SM3::or, SM3::inv, SM3::bitCount, SM3.ZERO),
)

/**
 * The property names are the lowercase type names, which lets the expected JSON be built from
 * Kind.name. Json.encodeToString(h) finds each field's serializer through the annotations, without
 * one being passed in.
 */
@Serializable
data class Hashes(
    val md2: MD2, val md5: MD5, val sha1: SHA1, val sha128: SHA128,
    val sha224: SHA224, val sha256: SHA256, val sha512: SHA512, val sm3: SM3,
)

class HashTest {
    // init runs for each test instance. Security.addProvider returns -1 and adds nothing when a
    // provider of that name is already installed, so running it again is harmless.
    init {
        // the caller's part: register the providers of SM3 and SHA128
        Security.addProvider(BouncyCastleProvider())
        Security.addProvider(SHA128Provider())
    }

    // Seed 7 makes the 100,000 bytes the same on every run.
    private val data = Random(7).nextBytes(100_000)

    @Test
    fun knownAnswers() = kinds.forEach { it.knownAnswer() }

    @Test
    fun streamsChannelsFilesAndInterceptionHashAllTheData(@TempDir dir: Path) = kinds.forEach { it.streams(data, dir) }

    @Test
    fun rangeHashesOnlyItsBytes() = kinds.forEach { it.range(data) }

    @Test
    fun hexAndBytesRoundTripAndRejectWrongLengths() = kinds.forEach { it.hexAndBytes() }

    @Test
    fun compareToFollowsHexOrder() = kinds.forEach { it.compare() }

    @Test
    fun bitwiseWorksOnEveryByte() = kinds.forEach { it.bitwise() }

    @Test
    fun serializerWritesHexAndRejectsWrongLength() = kinds.forEach { it.serialize() }

    @Test
    fun annotatedTypesSerializeAsValuesAndProperties() {
        val d = "abc".toByteArray()
        val h = Hashes(d.MD2(), d.MD5(), d.SHA1(), d.SHA128(), d.SHA224(), d.SHA256(), d.SHA512(), d.SM3())
        val json = Json.encodeToString(h)
        // The expected JSON looks like {"md2":"…","md5":"…",…}, so the order of kinds must match
        // the order in which Hashes declares its properties.
        assertEquals(kinds.joinToString(",", "{", "}") { "\"${it.name.lowercase()}\":\"${it.abc}\"" }, json)
        assertEquals(h, Json.decodeFromString<Hashes>(json))
        assertEquals(
            kinds.map { "\"${it.abc}\"" },
            listOf(
                Json.encodeToString(h.md2), Json.encodeToString(h.md5), Json.encodeToString(h.sha1),
                Json.encodeToString(h.sha128), Json.encodeToString(h.sha224), Json.encodeToString(h.sha256),
                Json.encodeToString(h.sha512), Json.encodeToString(h.sm3),
            )
        )
    }

    // Once the SHA128 provider is removed, SHA128.of must throw an IllegalStateException whose
    // message names the algorithm. Test instances created later register the provider again in
    // init.
    @Test
    fun unservedAlgorithmIsNamed() {
        Security.removeProvider(SHA128Provider.NAME)
        assertContains(assertFailsWith<IllegalStateException> { SHA128.of(data) }.message!!, "SHA128")
    }
}
