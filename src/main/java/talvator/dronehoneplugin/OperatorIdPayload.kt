/*
 * Parses an operator ID message from a ByteBuffer: after a size check it reads a status byte, a
 * 20-byte operator ID decoded to text, and two reserved bytes.
 */
package talvator.dronehoneplugin

import android.util.Log
import java.nio.ByteBuffer

data class OperatorIdPayload(val operatorId: String) {

    companion object {
        fun parse(bytes: ByteBuffer): OperatorIdPayload? {
            if (!hasExpectedSize(bytes)) {
                return null
            }
            val status = BufferReader.readByte(bytes) ?: return null
            // A nonzero status is only logged, and parsing goes on.
            if (status != 0.toByte()) {
                Log.v("OperatorIdPayload", "Reserved operator ID ($status)")
            }
            // A failed read gives an empty ID, not null.
            val operatorId = BufferReader.readBytes(bytes, 20)?.let(StringDecoder::toText) ?: ""
            BufferReader.readBytes(bytes, 2) // reserved; the last byte is left for the caller
            return OperatorIdPayload(operatorId)
        }
    }
}
