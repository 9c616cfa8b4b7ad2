/*
 * Reads one flags byte, a 20-byte ID and 2 skipped bytes into a payload, returning null when fewer
 * than 24 bytes remain, the ID type is unknown or the ID read fails.
 */
package talvator.dronehoneplugin

import java.nio.ByteBuffer

data class BasicIdPayload(val uaType: UaType, val idType: UasIdType, val uasId: String) {
    companion object {
        fun parse(bytes: ByteBuffer): BasicIdPayload? {
            if (!hasExpectedSize(bytes)) return null

            val combinedFields = bytes.get()

            // High nibble picks the ID type, e.g. 0x23 gives 2, and no match rejects the payload;
            // the low nibble gives UA type 3, with no match falling back to the last entry.
            val idTypeInt = combinedFields.toInt().and(0xF0).shr(4)
            val uasIdType = UasIdType.values().find { it.ordinal == idTypeInt } ?: return null

            val uaTypeInt = combinedFields.toInt().and(0x0F)
            val uaType = UaType.values().find { it.ordinal == uaTypeInt } ?: UaType.values().last()

            val uasIdBytes = BufferReader.readBytes(bytes, 20) ?: return null
            val uasId = StringDecoder.toText(uasIdBytes)
            BufferReader.readBytes(bytes, 2) // reserved; the last byte is left for the caller

            return BasicIdPayload(uaType, uasIdType, uasId)
        }
    }
}
