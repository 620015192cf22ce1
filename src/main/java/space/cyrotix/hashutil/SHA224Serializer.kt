/*
 * Converts SHA224 values to and from a plain string. Deserialize checks the decoded text's length
 * and then builds a SHA224, and serialize writes the value's toString result.
 */
package space.cyrotix.hashutil

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.serialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object SHA224Serializer : KSerializer<SHA224> {
    override val descriptor = serialDescriptor<String>()

    override fun deserialize(decoder: Decoder): SHA224 {
        val hexString = decoder.decodeString()

        // 56 characters are 28 bytes at two hex characters per byte. When a 64-character
        // SHA256-length string is read back, it fails here with its length in the message.
        if (hexString.length != 56) throw SerializationException(
            "Expected a 56-character hexadecimal SHA224 hash, but got ${hexString.length} characters."
        )

        return SHA224(hexString)
    }

    override fun serialize(encoder: Encoder, value: SHA224) {
        encoder.encodeString(value.toString())
    }
}
