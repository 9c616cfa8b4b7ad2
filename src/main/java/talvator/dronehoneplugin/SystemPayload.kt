/*
 * Decodes a system message buffer into classification, operator location source and position, area
 * count, radius, ceiling and floor, and a timestamp. Fields are read in a fixed order from a
 * buffer that must hold at least 24 remaining bytes. Any failed read or unknown location source
 * returns null rather than a partial payload. Operator altitude is stored only inside the
 * GeoPoint, not as its own field.
 */
package talvator.dronehoneplugin

import com.galdetix.coremap.maps.coords.GeoPoint
import com.galdetix.coremap.maps.time.CoordinatedTime

import java.nio.ByteBuffer

import kotlin.experimental.and

data class SystemPayload(
    val classificationType: ClassificationType,
    val operatorLocationSource: LocationType,
    val operatorLocation: GeoPoint,
    val areaCount: Int,
    val areaRadius: Double,
    val areaCeiling: Double,
    val areaFloor: Double,
    val timestamp: CoordinatedTime,
) {
    companion object {
        fun parse(bytes: ByteBuffer): SystemPayload? {
            if(!hasExpectedSize(bytes)) return null

            // Every later read depends on this fixed order, so adding, removing or reordering a
            // read shifts all the fields after it.
            val flags: Byte = BufferReader.readByte(bytes) ?: return null

            // Bits 4-2 of the first byte hold the classification; e.g. 0x05 gives (0x05 and 0x1C)
            // shr 2 = 1, and an unknown value maps to the last enum entry.
            val typeInt = flags.and(0x1C).toInt().shr(2)
            val classificationType = ClassificationType.values().find{ it.ordinal == typeInt } ?: ClassificationType.values().last()

            // Bits 1-0 select the operator location source; unlike classification, an unmatched
            // value rejects the whole payload.
            val operatorLocationSrcInt = flags.and(0x03).toInt()
            val operatorLocationSrc = LocationType.values().find { it.ordinal == operatorLocationSrcInt } ?: return null

            val latitudeBytes = BufferReader.readBytes(bytes, 4) ?: return null
            val latitude = StringDecoder.toCoordinate(latitudeBytes)

            val longitudeBytes = BufferReader.readBytes(bytes, 4) ?: return null
            val longitude = StringDecoder.toCoordinate(longitudeBytes)

            val areaCountBytes = BufferReader.readBytes(bytes, 2) ?: return null
            // The two bytes are converted by StringDecoder.toInt.
            val areaCount = StringDecoder.toInt(areaCountBytes)

            // An unsigned byte: 128 and above stay positive.
            val areaRadius = (BufferReader.readByte(bytes) ?: return null).toUByte().toDouble()

            val areaCeilingBytes = BufferReader.readBytes(bytes, 2) ?: return null
            val areaCeiling = StringDecoder.toAltitude(areaCeilingBytes)

            val areaFloorBytes = BufferReader.readBytes(bytes, 2) ?: return null
            val areaFloor = StringDecoder.toAltitude( areaFloorBytes )

            // The skipped byte still must be present, or the whole payload is rejected.
            BufferReader.readByte(bytes) ?: return null // Byte is read and skipped

            val operatorAltitudeBytes = BufferReader.readBytes(bytes, 2) ?: return null
            // Read after the skipped byte, this altitude becomes the GeoPoint's third value.
            val operatorAltitude= StringDecoder.toAltitude(operatorAltitudeBytes)

            val timestampBytes = BufferReader.readBytes(bytes, 4) ?: return null
            // The returned count is treated as seconds.
            val timestampSeconds = StringDecoder.toInt(timestampBytes)
            // Seconds are scaled to milliseconds and added to a fixed offset; e.g. 60 seconds adds
            // 60000 ms to it.
            val timestamp = CoordinatedTime(1546300800000L + (1000L * timestampSeconds)) // January 1, 2019

            // The area radius is passed through as the raw unsigned byte value, with no further
            // scaling.
            return SystemPayload(
                classificationType,
                operatorLocationSrc,
                GeoPoint(latitude, longitude, operatorAltitude),
                areaCount,
                areaRadius,
                areaCeiling,
                areaFloor,
                timestamp
            )
        }
    }
}
