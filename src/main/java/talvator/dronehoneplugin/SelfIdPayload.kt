package talvator.dronehoneplugin

import java.nio.ByteBuffer

data class SelfIdPayload(
    val descriptionType: SelfIdDescriptionType,
    val description: String
) {
    companion object {
        /**
         * Returns null when the buffer is not the expected size or the type byte is missing.
         */
        fun parse(bytes: ByteBuffer): SelfIdPayload? {
            if (!hasExpectedSize(bytes)) {
                return null
            }
            val descriptionTypeCode = BufferReader.readByte(bytes) ?: return null
            // Unknown codes fall back to the last description type
            val descriptionType = SelfIdDescriptionType.values().getOrNull(descriptionTypeCode.toInt())
                ?: SelfIdDescriptionType.values().last()
            // Reached only if SelfIdDescriptionType has no values, because the fallback otherwise always
            // supplies one.
            if (descriptionType == null) {
                return null
            }
            // Reads a 23-byte description; if fewer bytes are available it becomes an empty
            // string.
            val description = BufferReader.readBytes(bytes, 23)?.let(StringDecoder::toText) ?: ""
            return SelfIdPayload(descriptionType, description)
        }
    }


}
