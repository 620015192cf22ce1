/*
 * Converts SHA256 values to and from a plain string. Deserialize rejects decoded text of the wrong
 * length before it builds a SHA256, and serialize writes the value's toString result.
 */
package space.cyrotix.hashutil

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.serialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object SHA256Serializer : KSerializer<SHA256> {
    override val descriptor = serialDescriptor<String>()

    override fun deserialize(decoder: Decoder): SHA256 {
        val hexString = decoder.decodeString()

        // 64 characters are 32 bytes at two hex characters per byte. A 56-character input throws
        // here, and its length is reported in the exception message.
        if (hexString.length != 64) throw SerializationException(
            "Expected a 64-character hexadecimal SHA256 hash, but got ${hexString.length} characters."
        )

        return SHA256(hexString)
    }

    override fun serialize(encoder: Encoder, value: SHA256) {
        encoder.encodeString(value.toString())
    }
}
