/*
 * Converts SHA128 values to and from a plain string. Deserialize rejects decoded text of the wrong
 * length before it builds a SHA128, and serialize writes the value's toString result.
 */
package space.cyrotix.hashutil

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.serialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object SHA128Serializer : KSerializer<SHA128> {
    override val descriptor = serialDescriptor<String>()

    override fun deserialize(decoder: Decoder): SHA128 {
        val hexString = decoder.decodeString()

        // Only the length is tested here. 32 characters are 16 bytes at two hex characters per
        // byte, and the characters themselves go to the SHA128 constructor as they are.
        if (hexString.length != 32) throw SerializationException(
            "Expected a 32-character hexadecimal SHA128 hash, but got ${hexString.length} characters."
        )

        return SHA128(hexString)
    }

    override fun serialize(encoder: Encoder, value: SHA128) {
        encoder.encodeString(value.toString())
    }
}
