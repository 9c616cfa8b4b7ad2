package talvator.dronehoneplugin

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decodes Remote ID fields (ASTM F3411): little-endian integers, coordinates as int32 x 1e-7
 * degrees, altitudes as uint16 x 0.5 - 1000 m, and NUL-padded ASCII text.
 */
object StringDecoder {
    /**
     * Only trailing NULs are removed; a NUL inside the text stays.
     */
    fun toText(bytes: ByteArray): String = String(bytes, Charsets.US_ASCII).trimEnd('\u0000')

    /**
     * Reads the first four bytes, and fewer throw BufferUnderflowException. For example, 485000000
     * gives 48.5.
     */
    fun toCoordinate(bytes: ByteArray): Double =
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).int * 1e-7

    /**
     * Raw 2000 gives 0 m and raw 0 gives -1000 m.
     */
    fun toAltitude(bytes: ByteArray): Double = toInt(bytes) * 0.5 - 1000

    /** Unsigned little-endian integer of up to four bytes. */
    fun toInt(bytes: ByteArray): Int =
        bytes.foldIndexed(0) { i, acc, b -> acc or ((b.toInt() and 0xFF) shl (8 * i)) }
}
