/*
 * Decodes drone remote ID broadcasts into typed Message values. Raw bytes enter through parse, or
 * through parseScanResult for a Bluetooth scan result. Both go to parseMessages, which reads one
 * header byte per section, picks the section type from its high nibble and hands the rest to the
 * matching payload parser. A message pack section is split into 25-byte chunks, and each chunk is
 * fed back through parse, so its messages land in the same flat list. The rssi and transmission
 * method given by the caller are set on every message built by that call.
 */
package talvator.dronehoneplugin

import android.bluetooth.le.ScanResult
import android.util.Log
import talvator.dronehoneplugin.MessageType.*
import java.nio.ByteBuffer

/**
 * File-private, so the same constant name in other files of this package does not clash.
 */
private const val TAG = "DH-Message"

/**
 * Data object for holding message subtypes decoded from drone remote ID sources
 */
sealed class Message {
    /**
     * Both this and transmissionMethod come from the caller of the parser, not from the payload
     * bytes.
     */
    abstract val rssi: Int
    abstract val transmissionMethod: TransmissionMethod

    data class AuthenticationMessage(
        override val transmissionMethod: TransmissionMethod,
        override val rssi: Int,
        val authenticationData: AuthenticationPayload
    ) : Message()

    data class BasicIdMessage(
        override val transmissionMethod: TransmissionMethod,
        override val rssi: Int,
        val basicIdData: BasicIdPayload
    ) : Message()

    data class KinematicsMessage(
        override val transmissionMethod: TransmissionMethod,
        override val rssi: Int,
        val kinematicsData: KinematicsData
    ) : Message()

    data class SelfIdMessage(
        override val transmissionMethod: TransmissionMethod,
        override val rssi: Int,
        val selfIdData: SelfIdPayload
    ) : Message()

    data class SystemMessage(
        override val transmissionMethod: TransmissionMethod,
        override val rssi: Int,
        val systemData: SystemPayload
    ) : Message()

    data class OperatorIdMessage(
        override val transmissionMethod: TransmissionMethod,
        override val rssi: Int,
        val operatorIdData: OperatorIdPayload
    ) : Message()

    /** Parser that parses bytes into [Message] subclasses */
    companion object Parser {

        /**
         * Returns list of Message objects parsed from the given data.
         */
        fun parse(
            bytes: ByteBuffer,
            rssi: Int,
            transmissionMethod: TransmissionMethod
        ): Collection<Message> {
            // Also called by parseMessagePack for each chunk, so a chunk is parsed as if it were a
            // complete buffer.
            return parseMessages(bytes, rssi, transmissionMethod)
        }

        fun parseScanResult(result: ScanResult, rssi: Int): Collection<Message> {
            // A result without a scan record yields no messages rather than an error. The rssi
            // argument is used as given, not read from result.
            val scanRecord = result.scanRecord ?: return emptyList()

            // For a record shorter than 6 bytes, the position call below throws
            // IllegalArgumentException, as ByteBuffer does for a position past its limit.
            val bytes = ByteBuffer.wrap(scanRecord.bytes)
            // Skip the leading 6 bytes of the advertisement before the messages
            bytes.position(6)

            return parseMessages(
                bytes,
                rssi,
                TransmissionMethod.BluetoothLegacy
            )
        }

        /**
         * Parse a byte buffer of message sections and return corresponding message objects.
         */
        private fun parseMessages(
            bytes: ByteBuffer,
            rssi: Int,
            transmissionMethod: TransmissionMethod
        ): Collection<Message> {
            val messageSet = mutableListOf<Message>()
            // Sections are read back to back until the buffer is empty, so each branch must leave
            // the position at the next section header.
            while (bytes.hasRemaining()) {
                val messageHeader = bytes.get()
                val messageType = NibbleUtils.highNibble(messageHeader)
                // An unknown type aborts the whole buffer: it returns an empty list and discards
                // the messages already in messageSet.
                val type = MessageTypeLookup.findMessageType(messageType) ?: run {
                    Log.d(TAG, "Unknown message type: $messageType")
                    return emptyList()
                }
                when (type) {
                    AUTHENTICATION -> {
                        // As in every branch, a payload that fails to parse drops the whole
                        // result, including earlier sections.
                        val data = AuthenticationPayload.parse(bytes) ?: return emptyList()
                        bytes.skipByte()
                        messageSet.add(AuthenticationMessage(transmissionMethod, rssi, data))
                    }
                    BASIC_ID -> {
                        val data = BasicIdPayload.parse(bytes) ?: return emptyList()
                        bytes.skipByte()
                        messageSet.add(BasicIdMessage(transmissionMethod, rssi, data))
                    }
                    LOCATION_VECTOR -> {
                        val data = KinematicsData.parse(bytes) ?: return emptyList()
                        bytes.skipByte()
                        messageSet.add(KinematicsMessage(transmissionMethod, rssi, data))
                    }
                    SELF_ID -> {
                        val data = SelfIdPayload.parse(bytes) ?: return emptyList()
                        // The description fills the whole section, so there is no byte to skip.
                        messageSet.add(SelfIdMessage(transmissionMethod, rssi, data))
                    }
                    SYSTEM -> {
                        val data = SystemPayload.parse(bytes) ?: return emptyList()
                        bytes.skipByte()
                        messageSet.add(SystemMessage(transmissionMethod, rssi, data))
                    }
                    OPERATOR_ID -> {
                        val data = OperatorIdPayload.parse(bytes) ?: return emptyList()
                        bytes.skipByte()
                        messageSet.add(OperatorIdMessage(transmissionMethod, rssi, data))
                    }
                    MESSAGE_PACK -> {
                        // The pack is handled inside the same loop, so sections after it in the
                        // outer buffer are still read.
                        val packedMessages = parseMessagePack(bytes, rssi, transmissionMethod)
                        messageSet.addAll(packedMessages)
                    }
                }
            }
            return messageSet
        }

        /**
         * Parse individual message pack bytes and return parsed individual messages.
         */
        private fun parseMessagePack(
            bytes: ByteBuffer,
            rssi: Int,
            transmissionMethod: TransmissionMethod
        ): Collection<Message> {
            // Unpack the message pack and parse messages within
            Log.v(TAG, "Unpacking message pack")
            // Single Message size (always 25 bytes)
            val messageSize = BufferReader.readByte(bytes) ?: return emptyList()
            // The byte is compared as unsigned, so it reads 0 to 255. Any value but 0x19 (25)
            // rejects the whole pack.
            if (messageSize.toUByte().toInt() != 0x19) {
                val sizeHex = messageSize.toUByte().toInt().toString(16)
                Log.d(TAG, "Expecting message size of 0x19, but have 0x$sizeHex")
                return emptyList()
            }

            // Number of messages in pack; more than 9 is only logged
            val messageCount = BufferReader.readByte(bytes) ?: return emptyList()
            // messageCount stays a signed Byte. A count byte of 0x80 or above reads as negative,
            // so it is not logged here and the loop below runs zero times.
            if (messageCount > 9) {
                Log.d(TAG, "Expecting a maximum of 9 messages, but have $messageCount")
            }

            // Individual messages
            val messages = mutableListOf<Message>()
            for (index in 0 until messageCount) {
                // A null from readBytes ends the loop, but the messages from earlier chunks are
                // kept.
                val byteArray = BufferReader.readBytes(bytes, messageSize.toUByte().toInt()) ?: break
                val buffer = ByteBuffer.wrap(byteArray)
                // A chunk that fails to parse adds nothing, but it does not stop the remaining
                // chunks, unlike a failure in the outer loop.
                messages.addAll(parse(buffer, rssi, transmissionMethod))
            }

            return messages
        }
    }
}
