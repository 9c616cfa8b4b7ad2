package talvator.dronehoneplugin

import java.nio.ByteBuffer

/**
 * Reads from the buffer's position; every read returns null when too few bytes remain and then
 * leaves the position unchanged.
 */
object BufferReader {
    fun readByte(bytes: ByteBuffer): Byte? = if (bytes.hasRemaining()) bytes.get() else null

    /**
     * count must not be negative, since that passes the check and ByteArray then throws. A count
     * of 0 gives an empty array.
     */
    fun readBytes(bytes: ByteBuffer, count: Int): ByteArray? =
        if (bytes.remaining() < count) null else ByteArray(count).also { bytes.get(it) }
}

/** Skips one byte, if there is one. */
fun ByteBuffer.skipByte() {
    // Does nothing on an empty buffer.
    BufferReader.readByte(this)
}
