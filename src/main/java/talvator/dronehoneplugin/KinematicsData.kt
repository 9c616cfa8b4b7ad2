package talvator.dronehoneplugin

import com.galdetix.coremap.maps.coords.GeoPoint
import java.nio.ByteBuffer

/**
 * Payload of the Location/Vector message (ASTM F3411).
 */
data class KinematicsData(
    val uasLocation: GeoPoint?,
    val operationalStatus: OperationalStatus?,
    val uasAzimuth: Double?,
    val heightAboveGround: Double?,
    val heightAboveTakeoff: Double?,
    val verticalSpeed: Double?,
    val horizontalSpeed: Double?,
    val pressureAltitude: Double?,
) {
    companion object KinematicsDataParser {
        /**
         * Reads 23 of the 24 payload bytes; the last (reserved) byte is left for the caller.
         */
        fun parse(bytes: ByteBuffer): KinematicsData? {
            if (!hasExpectedSize(bytes)) return null

            val flags = bytes.get().toInt()
            val status = lastEnumInt<OperationalStatus>(NibbleUtils.highNibble(flags.toByte()), true)
            // Bit 2: height above ground (set) or above takeoff; bit 1: direction 180..359; bit 0:
            // speed multiplier.
            val heightAboveGround = flags and 0x04 != 0
            // For example, byte 10 with bit 1 set gives 190 degrees.
            val direction = (bytes.get().toInt() and 0xFF) + if (flags and 0x02 != 0) 180 else 0
            val speed = NibbleUtils.decodeValue(bytes.get(), flags and 0x01)
            // The signed byte times 0.5: 0xF6 (-10) gives -5.0.
            val verticalSpeed = bytes.get() * 0.5
            // A buffer too short for these reads makes !! throw NullPointerException.
            val latitude = StringDecoder.toCoordinate(BufferReader.readBytes(bytes, 4)!!)
            val longitude = StringDecoder.toCoordinate(BufferReader.readBytes(bytes, 4)!!)
            val pressureAltitude = StringDecoder.toAltitude(BufferReader.readBytes(bytes, 2)!!)
            val geodeticAltitude = StringDecoder.toAltitude(BufferReader.readBytes(bytes, 2)!!)
            val height = StringDecoder.toAltitude(BufferReader.readBytes(bytes, 2)!!)
            // Accuracies (2 bytes), timestamp (2) and timestamp accuracy (1) are not used.
            BufferReader.readBytes(bytes, 5)

            // The height value goes to exactly one of the two height fields, chosen by bit 2.
            return KinematicsData(
                GeoPoint(latitude, longitude, geodeticAltitude),
                status,
                direction.toDouble(),
                if (heightAboveGround) height else null,
                if (heightAboveGround) null else height,
                verticalSpeed,
                speed,
                pressureAltitude,
            )
        }
    }
}
