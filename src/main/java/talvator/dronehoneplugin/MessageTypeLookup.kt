package talvator.dronehoneplugin

/**
 * Maps the message type nibble of a header to its [MessageType]; 0xF is a message pack.
 */
object MessageTypeLookup {
    /**
     * Relies on the first six MessageType entries being in wire order; 6 to 14 give null.
     */
    fun findMessageType(type: Int): MessageType? = when (type) {
        in 0..5 -> MessageType.entries[type]
        0xF -> MessageType.MESSAGE_PACK
        else -> null
    }
}
