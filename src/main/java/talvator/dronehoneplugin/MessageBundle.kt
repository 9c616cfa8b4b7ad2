/*
 * Turns a group of received messages from one transmitter into a DetectedUas, or null when the
 * group has no kinematics message. Only the first message of each type is used: basic id for
 * identity, kinematics for position and motion, system for operator location, and operator id for
 * the operator. Signal strength and transmission method come from the first message in the
 * collection, and first and last seen both get the time of conversion.
 */
package talvator.dronehoneplugin

import android.util.Log
import com.galdetix.coremap.maps.coords.GeoPoint
import com.galdetix.coremap.maps.time.CoordinatedTime

data class MessageBundle(
    val id: String,
    val name: String,
    val messages: Collection<Message>
) {
    fun toUas(id: String, detectionDeviceName: String): DetectedUas? {
        Log.d("DH-MessageBundle", "Messages size: ${messages.size}")
        for (m in messages) Log.d("DH-MessageBundle", "Message: $m")

        Log.d("DH-MessageBundle", "Getting Basic Id Message")
        val basicIdMsg = messages.filterIsInstance<Message.BasicIdMessage>().firstOrNull()
        Log.d("DH-MessageBundle", "Getting Kinematic Message")
        // Besides skipping bundles without a location, this return guarantees the collection is
        // non-empty for the messages.first() calls below.
        val kinematicsMsg = messages.filterIsInstance<Message.KinematicsMessage>().firstOrNull() ?: return null
        Log.d("DH-MessageBundle", "Getting System Payload")
        val systemMessage = messages.filterIsInstance<Message.SystemMessage>().firstOrNull()
        val operatorIdMessage = messages.filterIsInstance<Message.OperatorIdMessage>().firstOrNull()

        var uasIdSerialNumber: String? = null
        var uasIdSpecificSessionId: String? = null
        var uasIdUTM: String? = null
        var uasIdRegistration: String? = null
        // Starts as the bundle name and is replaced only for the None id type.
        var uasId = name

        val idType = basicIdMsg?.basicIdData?.idType

        // The id type decides which field receives the UAS id; without a type the bundle name is kept
        when (idType) {
            // The !! assertions hold because idType is non-null only when basicIdMsg is.
            UasIdType.None -> uasId = basicIdMsg!!.basicIdData.uasId
            UasIdType.SerialNumber -> uasIdSerialNumber = basicIdMsg!!.basicIdData.uasId
            UasIdType.CAARegistrationId -> uasIdRegistration = basicIdMsg!!.basicIdData.uasId
            UasIdType.SpecificSessionId -> uasIdSpecificSessionId = basicIdMsg!!.basicIdData.uasId
            UasIdType.UTMId -> uasIdUTM = basicIdMsg!!.basicIdData.uasId
            else -> {}
        }

        // id here is the function parameter, which shadows the bundle's own id. For example, a
        // SerialNumber id fills serialNumber while remoteId stays the bundle name.
        val basicIdRecord = UasMetadata(
            id = id,
            uaType = basicIdMsg?.basicIdData?.uaType,
            description = "",
            remoteId = uasId,
            serialNumber = uasIdSerialNumber,
            sessionId = uasIdSpecificSessionId,
            utmId = uasIdUTM,
            caaRegistrationId = uasIdRegistration
        )

        // One timestamp for both, so a fresh detection has firstSeen equal to lastSeen.
        val time = CoordinatedTime()
        val connectionData = ConnectionData(
            rssi = messages.first().rssi,
            firstSeen = time,
            lastSeen = time,
            transmissionMethod = messages.first().transmissionMethod,
            receivedBy = null,
            receiverSrc = detectionDeviceName
        )

        val operatorData = OperatorData(
            operatorLocation = systemMessage?.systemData?.operatorLocation,
            operatorId = operatorIdMessage?.operatorIdData?.operatorId,
            operatorLocationSource = systemMessage?.systemData?.operatorLocationSource
        )

        val kinematicData = KinematicData(
            uasLocation = kinematicsMsg.kinematicsData.uasLocation,
            operationalStatus = kinematicsMsg.kinematicsData.operationalStatus,
            uasAzimuth = kinematicsMsg.kinematicsData.uasAzimuth,
            heightAboveGround = kinematicsMsg.kinematicsData.heightAboveGround,
            heightAboveTakeoff = kinematicsMsg.kinematicsData.heightAboveTakeoff,
            verticalSpeed = kinematicsMsg.kinematicsData.verticalSpeed,
            barometricPressureAltitude = kinematicsMsg.kinematicsData.pressureAltitude,
            horizontalSpeed = kinematicsMsg.kinematicsData.horizontalSpeed,
        )

        val supplementalData = SupplementalData()

        return DetectedUas(
            metadata = basicIdRecord,
            connectionData = connectionData,
            kinematicData = kinematicData,
            operatorData = operatorData,
            supplementalData = supplementalData,
        )
    }
}
