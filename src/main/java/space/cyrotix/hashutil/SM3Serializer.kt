/*
 * Converts SM3 values to and from a plain string. Deserialize checks the decoded text's length and
 * then builds an SM3, and serialize writes the value's toString result.
 */
package space.cyrotix.hashutil

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.serialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object SM3Serializer : KSerializer<SM3> {
    override val descriptor = serialDescriptor<String>()

    override fun deserialize(decoder: Decoder): SM3 {
        val hexString = decoder.decodeString()

        // 64 characters are 32 bytes at two hex characters per byte. Only the length is checked,
        // so the SM3 constructor receives the characters unchanged.
        if (hexString.length != 64) throw SerializationException(
            "Expected a 64-character hexadecimal SM3 hash, but got ${hexString.length} characters."
        )

        return SM3(hexString)
    }

    override fun serialize(encoder: Encoder, value: SM3) {
        encoder.encodeString(value.toString())
    }
}
