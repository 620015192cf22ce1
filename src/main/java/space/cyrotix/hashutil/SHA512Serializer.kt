/*
 * Converts SHA512 values to and from a plain string. Deserialize length-checks the decoded text
 * before it constructs a SHA512, and serialize writes the value's toString result.
 */
package space.cyrotix.hashutil

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.serialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object SHA512Serializer : KSerializer<SHA512> {
    /**
     * The descriptor is the built-in String one, so the value is stored as a single string
     * primitive rather than a structure.
     */
    override val descriptor = serialDescriptor<String>()

    override fun deserialize(decoder: Decoder): SHA512 {
        val hexString = decoder.decodeString()

        // 128 characters are 64 bytes at two hex characters per byte. Any other count throws
        // before a SHA512 exists.
        if (hexString.length != 128) throw SerializationException(
            "Expected a 128-character hexadecimal SHA512 hash, but got ${hexString.length} characters."
        )

        return SHA512(hexString)
    }

    override fun serialize(encoder: Encoder, value: SHA512) {
        encoder.encodeString(value.toString())
    }
}
