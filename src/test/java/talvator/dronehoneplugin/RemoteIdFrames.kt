package talvator.dronehoneplugin

/** Builds ASTM F3411 frames for the tests: 25-byte messages, packs, Wi-Fi vendor elements, BLE records. */
object RemoteIdFrames {
    /**
     * Little-endian, cut to size bytes: le(0x1234, 2) gives 34 12, and le(0x1234, 1) keeps only
     * 34.
     */
    fun le(value: Long, size: Int) = ByteArray(size) { (value shr (8 * it)).toByte() }
    /**
     * Metres offset by 1000 in 0.5 m steps, so 120.0 gives (120 + 1000) / 0.5 = 2240.
     */
    private fun alt(m: Double) = le(((m + 1000) / 0.5).toLong(), 2)
    /**
     * Degrees times 1e7, rounded, so 48.8584 gives 488584000.
     */
    private fun coord(deg: Double) = le(Math.round(deg * 1e7), 4)
    /**
     * Cut or zero-padded to exactly size bytes.
     */
    private fun text(s: String, size: Int) = s.toByteArray().copyOf(size)
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    /**
     * The type goes in the high nibble and 2 in the low one, and the result is cut or zero-padded
     * to 25 bytes. At least one part is needed because reduce throws on none.
     */
    fun message(type: Int, vararg parts: ByteArray) =
        (bytes(type shl 4 or 2) + parts.reduce(ByteArray::plus)).copyOf(25)

    fun basicId(idType: Int, uaType: Int, id: String) = message(0, bytes(idType shl 4 or uaType), text(id, 20))

    fun location(
        status: Int, flags: Int, direction: Int, speed: Int, verticalSpeed: Int,
        lat: Double, lon: Double, pressureAlt: Double, geoAlt: Double, height: Double
    ) = message(
        1, bytes(status shl 4 or flags, direction, speed, verticalSpeed),
        coord(lat), coord(lon), alt(pressureAlt), alt(geoAlt), alt(height)
    )

    fun selfId(type: Int, description: String) = message(3, bytes(type), text(description, 23))

    fun system(flags: Int, lat: Double, lon: Double, operatorAlt: Double, radius: Int = 0) = message(
        4, bytes(flags), coord(lat), coord(lon), le(1, 2), bytes(radius), alt(100.0), alt(0.0), bytes(0),
        alt(operatorAlt), le(60, 4)
    )

    fun operatorId(id: String) = message(5, bytes(0), text(id, 20))

    /**
     * Size and count can be set apart from the real values to build inconsistent packs.
     */
    fun pack(vararg messages: ByteArray, size: Int = 0x19, count: Int = messages.size) =
        bytes(0xF2, size, count) + messages.reduce(ByteArray::plus)

    /** Vendor-specific element body: OUI FA 0B BC, type 0x0D, counter, then the pack. */
    fun beaconElement(pack: ByteArray, oui: ByteArray = bytes(0xFA, 0x0B, 0xBC)) = oui + bytes(0x0D, 1) + pack

    /** Legacy advertisement: service data for UUID 0xFFFA, app code 0x0D, counter, one message. */
    fun bleRecord(message: ByteArray) = bytes(30, 0x16, 0xFA, 0xFF, 0x0D, 1) + message
}
