/*
 * Converts MD2 values to and from a plain string. Deserialize checks the length of the decoded
 * text before it builds an MD2, and serialize writes the value's toString result.
 */
package space.cyrotix.hashutil

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.serialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object MD2Serializer : KSerializer<MD2> {
    override val descriptor = serialDescriptor<String>()

    override fun deserialize(decoder: Decoder): MD2 {
        val hexString = decoder.decodeString()

        // Two hex characters make one byte, so 32 characters are 16 bytes. A 31-character input
        // throws here, and no MD2 is built.
        if (hexString.length != 32) throw SerializationException(
            "Expected a 32-character hexadecimal MD2 hash, but got ${hexString.length} characters."
        )

        return MD2(hexString)
    }

    override fun serialize(encoder: Encoder, value: MD2) {
        encoder.encodeString(value.toString())
    }
}
