package talvator.dronehoneplugin

import android.util.Log
import com.galdetix.coremap.maps.coords.GeoPoint
import com.galdetix.coremap.maps.time.CoordinatedTime

data class MessageBundle(
    val id: String,
    val name: String,
    val messages: Collection<Message>
) {
    /**
     * The id argument, not the bundle id, becomes the record uuid.
     */
    fun toUas(id: String, detectionDeviceName: String): UasData? {
        Log.d("DH-MessageBundle", "Messages size: ${messages.size}")
        for (m in messages) Log.d("DH-MessageBundle", "Message: $m")

        Log.d("DH-MessageBundle", "Getting Basic Id Message")
        // Only the first message of each kind is used; later duplicates in the bundle are ignored.
        val basicIdMsg = messages.filterIsInstance<Message.BasicIdMessage>().firstOrNull()
        Log.d("DH-MessageBundle", "Getting Kinematic Message")
        // A bundle without a kinematics message yields no UAS at all, since location and motion
        // come only from it; the other message kinds are optional.
        val kinematicsMsg = messages.filterIsInstance<Message.KinematicsMessage>().firstOrNull() ?: return null
        Log.d("DH-MessageBundle", "Getting System Payload")
        val systemMessage = messages.filterIsInstance<Message.SystemMessage>().firstOrNull()
        val operationIdMessage = messages.filterIsInstance<Message.OperatorIdMessage>().firstOrNull()

        var uasIdSerialNumber: String? = null
        var uasIdSpecificSessionId: String? = null
        var uasIdUTM: String? = null
        var uasIdRegistration: String? = null
        // The bundle name is the default id, replaced only when the basic id message declares type
        // None.
        var uasId = name

        val idType2 = basicIdMsg?.basicData?.idType2

        // The id type decides which field receives the UAS id; without a type the bundle name is kept
        when (idType2) {
            IdType.None -> uasId = basicIdMsg!!.basicData.uasId2
            IdType.SerialNumber -> uasIdSerialNumber = basicIdMsg!!.basicData.uasId2
            IdType.CAARegistrationId -> uasIdRegistration = basicIdMsg!!.basicData.uasId2
            IdType.SpecificSessionId -> uasIdSpecificSessionId = basicIdMsg!!.basicData.uasId2
            IdType.UTMId -> uasIdUTM = basicIdMsg!!.basicData.uasId2
            else -> {}
        }

        val basicIdRecord = BasicIdRecord(
            uuid = id,
            uaType = basicIdMsg?.basicData?.uaType2,
            "",
            uasId = uasId,
            uasIdSerialNumber = uasIdSerialNumber,
            uasIdSpecificSessionId = uasIdSpecificSessionId,
            uasIdUtm = uasIdUTM,
            uasIdRegistration = uasIdRegistration
        )

        // Start and end share one timestamp taken at conversion time, not at reception.
        val time = CoordinatedTime()
        val connectionData = ConnectionData(
            rssi = messages.first().rssi,
            startTime = time,
            endTime = time,
            transmissionMethod = messages.first().transmissionMethod,
            exception = null,
            broadcastingDevice = detectionDeviceName
        )

        val operatorData = OperatorData(
            location = systemMessage?.systemDataValue?.operatorLocation2,
            id = operationIdMessage?.operatorIdDataValue?.operatorId,
            locationType = systemMessage?.systemDataValue?.operatorLocationSource2
        )

        val kinematicData = KinematicData(
            location = kinematicsMsg.kinematicsDataValue.uasLocation,
            operationalStatus = kinematicsMsg.kinematicsDataValue.operationalStatus,
            heading = kinematicsMsg.kinematicsDataValue.uasAzimuth,
            height = kinematicsMsg.kinematicsDataValue.heightAboveGround,
            takeoffLocation = null,
            verticalSpeed = kinematicsMsg.kinematicsDataValue.verticalSpeed,
            pressureAltitude = null,
            groundSpeed = kinematicsMsg.kinematicsDataValue.horizontalSpeed,
            geodeticAltitude = null,
            height2 = null,
            timestamp = null
        )

        val supplementalData = SupplementalData()

        return UasData(
            basicId = basicIdRecord,
            connectionData = connectionData,
            kinematicData = kinematicData,
            operatorData = operatorData,
            supplementalData = supplementalData,
        )
    }
}
