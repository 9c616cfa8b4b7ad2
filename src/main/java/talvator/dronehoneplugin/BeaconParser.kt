package talvator.dronehoneplugin

import android.util.Log
import java.nio.ByteBuffer

object BeaconParser
{
    @Suppress("KotlinConstantConditions")
    fun parse(bytes: ByteBuffer, rssi: Int, transmissionMethod: TransmissionMethod): Collection<Message>
    {
        // Not enough data for a full payload
        if (bytes.remaining() < 30)
        {
            return emptyList()
        }

        // The first three bytes must match the magic bytes, or parsing stops.
        val oui = BufferReader.readBytes(bytes, 3) ?: return emptyList()
        if (!oui.contentEquals(MessageParserConstants.getMagicBytes()))
        {
            Log.v("MessageParser", "OUI bytes not the expected set: ${
                MessageParserConstants.getMagicBytes().joinToString { formatHexByte(it) }
            }")
            return emptyList() // Stop parsing here
        }
        // Vendor type byte; an unexpected value is only logged
        val vendorType = BufferReader.readByte(bytes) ?: return emptyList()
        if (vendorType != 13.toByte())
        {
            Log.d("MessageParser", "Vendor type of $vendorType not the expected '13'")
        }
        // One more byte must be present before the messages
        if (BufferReader.readByte(bytes) == null)
        {
            return emptyList()
        }
        // The buffer position is now past the header; Message.parse reads the rest.
        return Message.parse(bytes, rssi, transmissionMethod)
    }

    private fun formatHexByte(byte: Byte): CharSequence
    {
        // Two uppercase hex digits, e.g. 10 becomes "0A".
        return String.format("%02X", byte)
    }
}
