package talvator.dronehoneplugin

import java.nio.ByteBuffer

/**
 * Reads from the buffer's position; every read returns null when too few bytes remain and then
 * leaves the position unchanged.
 */
object BufferReader {
    fun readByte(bytes: ByteBuffer): Byte? = if (bytes.hasRemaining()) bytes.get() else null

    fun readByteOrNull(bytes: ByteBuffer): Byte? = readByte(bytes)

    fun readBytes(bytes: ByteBuffer, count: Int): ByteArray? =
        if (bytes.remaining() < count) null else ByteArray(count).also { bytes.get(it) }

    fun readBytesOrNull(bytes: ByteBuffer, count: Int): ByteArray? = readBytes(bytes, count)
}

fun ByteBuffer.readByte(): Byte? = BufferReader.readByte(this)

fun ByteBuffer.readByteOrNull(): Byte? = BufferReader.readByte(this)

fun ByteBuffer.readBytes(count: Int): ByteArray? = BufferReader.readBytes(this, count)

fun ByteBuffer.readBytesOrNull(count: Int): ByteArray? = BufferReader.readBytes(this, count)

/** Skips one byte, if there is one. */
fun ByteBuffer.skipByte() {
    readByte()
}
