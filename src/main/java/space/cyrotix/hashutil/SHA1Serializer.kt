/*
 * Converts SHA1 values to and from a plain string. Deserialize length-checks the decoded text and
 * then builds a SHA1, and serialize emits the value's toString result.
 */
package space.cyrotix.hashutil

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.serialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object SHA1Serializer : KSerializer<SHA1> {
    override val descriptor = serialDescriptor<String>()


    override fun deserialize(decoder: Decoder): SHA1 {
        val hexString = decoder.decodeString()

        // 40 characters are 20 bytes at two hex characters per byte. Any other length, including
        // an empty string, throws SerializationException before the SHA1 constructor runs.
        if (hexString.length != 40) throw SerializationException(
            "Expected a 40-character hexadecimal SHA1 hash, but got ${hexString.length} characters."
        )

        return SHA1(hexString)
    }

    override fun serialize(encoder: Encoder, value: SHA1) {
        encoder.encodeString(value.toString())
    }
}
