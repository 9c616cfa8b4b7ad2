package talvator.dronehoneplugin

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galdetix.android.dronehone.plugin.RemoteIdResources

/**
 * Exposes one detected UAS to the UI as LiveData; every field is written with postValue, so update
 * may run off the main thread and observers see the values asynchronously.
 */
class DetectedUasViewModel(
    val uas: UasData,
    private val stringProvider: StringProvider
) : ViewModel() {

    /**
     * Fixed at construction from the first UasData; later updates never change it, even if their
     * identification id differs.
     */
    val uasId: String
    /**
     * Stays null until the first buildDetailSections posts true or false, so observers can tell
     * "not yet known" from "not lost or stolen".
     */
    val lostOrStolen: MutableLiveData<Boolean?> = MutableLiveData(null)
    private val displayNameData: MutableLiveData<String?> = MutableLiveData()
    val displayName: LiveData<String?>
    private val protocolIconData: MutableLiveData<Int?> = MutableLiveData(null)
    val protocolIcon: LiveData<Int?>
    private val signalIcon1Data: MutableLiveData<Int?> = MutableLiveData(null)
    val signalIcon1: LiveData<Int?>
    private val signalIcon2Data: MutableLiveData<Int?> = MutableLiveData(null)
    val signalIcon2: LiveData<Int?>
    private val signalIcon3Data: MutableLiveData<Int?> = MutableLiveData(null)
    val signalIcon3: LiveData<Int?>
    private val signalIcon4Data: MutableLiveData<Int?> = MutableLiveData(null)
    val signalIcon4: LiveData<Int?>
    private val presenceIconData: MutableLiveData<Int?> = MutableLiveData(null)
    val presenceIcon: LiveData<Int?>
    private val receivedByData: MutableLiveData<String?> = MutableLiveData()
    val receivedBy: LiveData<String?>
    private val detailSectionsData: MutableLiveData<List<List<Pair<String, String?>>>> =
        MutableLiveData(emptyList())
    val detailSections: LiveData<List<List<Pair<String, String?>>>>

    init {
        uasId = uas.identification.id
        displayName = displayNameData
        protocolIcon = protocolIconData
        signalIcon1 = signalIcon1Data
        signalIcon2 = signalIcon2Data
        signalIcon3 = signalIcon3Data
        signalIcon4 = signalIcon4Data
        presenceIcon = presenceIconData
        receivedBy = receivedByData
        detailSections = detailSectionsData
        // Runs only after every LiveData alias is assigned, so the first posts already reach the
        // public fields.
        update(uas)
    }

    /**
     * Clears all four signal bars so a presence-only detection never shows a strength left over
     * from an earlier RSSI reading.
     */
    private fun showPresenceOnly() {
        signalIcon1Data.postValue(null)
        signalIcon2Data.postValue(null)
        signalIcon3Data.postValue(null)
        signalIcon4Data.postValue(null)
        presenceIconData.postValue(RemoteIdResources.drawable.ic_presence)
    }

    /**
     * Publishes six sections in a fixed display order: drone info, operator, status, make, theft,
     * sensor. Rows whose value is null are still kept, so each section has a stable length, except
     * the known-status and RSSI rows, which are conditional.
     */
    private fun buildDetailSections(detectedUas: UasData) {
        val droneInfoSection = mutableListOf<Pair<String, String?>>()
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.string.display_name) to detectedUas.displayName)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.string.remote_id) to detectedUas.identification.remoteId)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.string.serial_number) to detectedUas.identification.serialNumber)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.string.session_id) to detectedUas.identification.sessionId)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.string.utm_id) to detectedUas.identification.utmId)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.string.caa_registration_id) to detectedUas.identification.caaRegistrationId)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.string.flight_description) to detectedUas.identification.flightDescription)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.string.uas_type) to detectedUas.identification.uasType?.toString()
            ?.toSpacedWords())
        // Numeric flight values are shown with plain toString, without units or rounding.
        val statusSection = mutableListOf<Pair<String, String?>>()
        statusSection.add(stringProvider.getString(RemoteIdResources.string.operational_status) to
                detectedUas.flightStatus.operationalStatus?.toString()?.toSpacedWords())
        statusSection.add(stringProvider.getString(RemoteIdResources.string.height_above_ground) to detectedUas.flightStatus.heightAboveGround?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.string.height_above_takeoff) to detectedUas.flightStatus.heightAboveTakeoff?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.string.vertical_speed) to detectedUas.flightStatus.verticalSpeed?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.string.vertical_speed_error) to detectedUas.flightStatus.verticalSpeedError
                ?.toString())
        statusSection.add(stringProvider.getString(RemoteIdResources.string.horizontal_speed) to detectedUas.flightStatus.horizontalSpeed?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.string.horizontal_speed_error) to detectedUas.flightStatus.horizontalSpeedError
                ?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.string.barometric_pressure_altitude) to detectedUas.flightStatus.barometricPressureAltitude
                ?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.string.barometric_pressure_altitude_error) to detectedUas.flightStatus.barometricPressureAltitudeError
                ?.toString())
        val makeSection = mutableListOf<Pair<String, String?>>()
        makeSection.add(stringProvider.getString(RemoteIdResources.string.make) to detectedUas.aircraftDetails.make)
        makeSection.add(stringProvider.getString(RemoteIdResources.string.model) to detectedUas.aircraftDetails.model)
        makeSection.add(stringProvider.getString(RemoteIdResources.string.weight) to detectedUas.aircraftDetails.weight?.toString())
        makeSection.add(stringProvider.getString(RemoteIdResources.string.max_speed) to detectedUas.aircraftDetails.maxSpeed?.toString())
        makeSection.add(stringProvider.getString(RemoteIdResources.string.has_camera) to detectedUas.aircraftDetails.hasCamera
            ?.toYesNo(stringProvider))
        makeSection.add(stringProvider.getString(RemoteIdResources.string.flight_controller_serial_number) to detectedUas.aircraftDetails
            .flightControllerSerialNumber)
        makeSection.add(
            stringProvider.getString(RemoteIdResources.string.battery_serial_number) to detectedUas.aircraftDetails
                .batterySerialNumber
        )
        makeSection.add(stringProvider.getString(RemoteIdResources.string.distinguishing_features) to detectedUas.aircraftDetails.distinguishingFeatures)
        var operatorSection: MutableList<Pair<String, String?>> = mutableListOf()
        operatorSection.add(stringProvider.getString(RemoteIdResources.string.owner_name) to detectedUas.aircraftDetails.ownerName)
        operatorSection.add(stringProvider.getString(RemoteIdResources.string.owner_email) to detectedUas.aircraftDetails.ownerEmail)
        operatorSection.add(stringProvider.getString(RemoteIdResources.string.owner_phone) to detectedUas.aircraftDetails.ownerPhone)
        var theftSection: MutableList<Pair<String, String?>> = mutableListOf()
        // Only Lost and Stolen set the flag; any other status, including null, posts false.
        val ownershipStatus = detectedUas.aircraftDetails.knownStatus
        lostOrStolen.postValue(
            ownershipStatus == OwnershipStatus.Lost ||
                    ownershipStatus == OwnershipStatus.Stolen)
        // The known-status row is added only when a status exists, so the theft section is one row
        // shorter when it is null.
        ownershipStatus?.toString()?.toSpacedWords()?.let { status ->
            theftSection.add(stringProvider.getString(RemoteIdResources.string.known_status) to status)
        }
        theftSection.add(
            stringProvider.getString(RemoteIdResources.string.report_date) to (detectedUas.aircraftDetails.reportDate?.toString()))
        theftSection.add(stringProvider.getString(RemoteIdResources.string.victim_name) to detectedUas.aircraftDetails.victimName)
        theftSection.add(stringProvider.getString(RemoteIdResources.string.victim_email) to detectedUas.aircraftDetails.victimEmail)
        theftSection.add(
            stringProvider.getString(RemoteIdResources.string.law_enforcement_agency)to detectedUas.aircraftDetails.lawEnforcementAgency)
        theftSection.add(stringProvider.getString(RemoteIdResources.string.law_enforcement_email) to detectedUas.aircraftDetails.lawEnforcementEmail)
        theftSection.add(stringProvider.getString(RemoteIdResources.string.country_of_theft) to detectedUas.aircraftDetails.countryOfTheft)
        theftSection.add(stringProvider.getString(RemoteIdResources.string.county_of_theft) to detectedUas.aircraftDetails.countyOfTheft)
        // Exhaustive when with no else, so adding a TransmissionMethod value fails to compile here
        // until a label is chosen.
        val methodString = when (detectedUas.reception.transmissionMethod) {
            TransmissionMethod.BluetoothLegacy -> stringProvider.getString(RemoteIdResources.string.bluetooth_legacy)
            TransmissionMethod.BluetoothLongRange -> stringProvider.getString(RemoteIdResources.string.bluetooth_5)
            TransmissionMethod.WiFiBeacon24Ghz -> stringProvider.getString(RemoteIdResources.string.wifi_24_beacon)
            TransmissionMethod.WiFiNaN24Ghz -> stringProvider.getString(RemoteIdResources.string.wifi_24_nan)
            TransmissionMethod.WiFiBeacon5Ghz -> stringProvider.getString(RemoteIdResources.string.wifi_5_beacon)
            TransmissionMethod.WiFiNaN5Ghz -> stringProvider.getString(RemoteIdResources.string.wifi_5_nan)
            TransmissionMethod.Elrs -> stringProvider.getString(RemoteIdResources.string.elrs_24)
            TransmissionMethod.Other -> stringProvider.getString(RemoteIdResources.string.other_method)
        }
        val sensorSection = mutableListOf<Pair<String, String?>>()
        sensorSection.add(stringProvider.getString(RemoteIdResources.string.received_by) to detectedUas.reception.receivedBy)
        sensorSection.add(
            stringProvider.getString(RemoteIdResources.string.receiver_source) to detectedUas.reception
                .receiverSource)
        sensorSection.add(stringProvider.getString(RemoteIdResources.string.receiver_radio) to methodString)
        // RSSI is only listed when the detection is not a presence-only one
        if (detectedUas.identification.presenceOnly != true) {
            sensorSection.add(stringProvider.getString(RemoteIdResources.string.rssi) to detectedUas.reception.rssi.toString())
        }
        sensorSection.add(
            stringProvider.getString(RemoteIdResources.string.first_seen) to detectedUas.reception.firstSeen.toString())
        sensorSection.add(stringProvider.getString(RemoteIdResources.string.last_seen) to detectedUas.reception.lastSeen.toString())
        // Operator is placed second, ahead of status, even though it is built after the make
        // section.
        detailSectionsData.postValue(
            listOf(
                droneInfoSection,
                operatorSection,
                statusSection,
                makeSection,
                theftSection,
                sensorSection
            ))
    }

    /**
     * Both Bluetooth variants share one icon, and every WiFi variant and Other fall through to the
     * WiFi icon.
     */
    private fun updateProtocolIcon(method: TransmissionMethod) {
        val iconToUse = when (method) {
            TransmissionMethod.BluetoothLegacy -> RemoteIdResources.drawable.icon_bluetooth
            TransmissionMethod.BluetoothLongRange -> RemoteIdResources.drawable.icon_bluetooth
            TransmissionMethod.Elrs -> RemoteIdResources.drawable.ic_elrs
            else -> RemoteIdResources.drawable.icon_wifi
        }
        protocolIconData.postValue(iconToUse)
    }

    private fun updateDisplayName(detectedUas: UasData) {
        Log.d("DetectedUasViewModel", "Updating display name to ${detectedUas.displayName}")
        displayNameData.postValue(detectedUas.displayName)
    }

    // Fills one to four signal bars depending on the RSSI in dBm
    private fun updateSignalIcons(rssi: Int) {
        val filledIcon = RemoteIdResources.drawable.ic_filled_circle
        val emptyIcon = RemoteIdResources.drawable.ic_empty_circle
        // Clears the presence icon so it never shows together with the bars.
        presenceIconData.postValue(null)
        when {
            rssi >= -55 -> {
                signalIcon1Data.postValue(filledIcon)
                signalIcon2Data.postValue(filledIcon)
                signalIcon3Data.postValue(filledIcon)
                signalIcon4Data.postValue(filledIcon)
            }
            rssi >= -65 -> {
                signalIcon1Data.postValue(filledIcon)
                signalIcon2Data.postValue(filledIcon)
                signalIcon3Data.postValue(filledIcon)
                signalIcon4Data.postValue(emptyIcon)
            }
            rssi >= -75 -> {
                signalIcon1Data.postValue(filledIcon)
                signalIcon2Data.postValue(filledIcon)
                signalIcon3Data.postValue(emptyIcon)
                signalIcon4Data.postValue(emptyIcon)
            }
            rssi >= -85 -> {
                signalIcon1Data.postValue(filledIcon)
                signalIcon2Data.postValue(emptyIcon)
                signalIcon3Data.postValue(emptyIcon)
                signalIcon4Data.postValue(emptyIcon)
            }
            else -> {
                signalIcon1Data.postValue(emptyIcon)
                signalIcon2Data.postValue(emptyIcon)
                signalIcon3Data.postValue(emptyIcon)
                signalIcon4Data.postValue(emptyIcon)
            }
        }
    }

    /**
     * Refreshes every LiveData from one detection; the display name and protocol icon are posted
     * before the detail sections.
     */
    fun update(detectedUas: UasData) {
        updateDisplayName(detectedUas)
        updateProtocolIcon(detectedUas.reception.transmissionMethod)

        // Any non-null presenceOnly, including false, selects the presence icon; RSSI bars are
        // drawn only when the flag is null.
        if (detectedUas.identification.presenceOnly != null) {
            showPresenceOnly()
        } else {
            updateSignalIcons(detectedUas.reception.rssi)
        }
        buildDetailSections(detectedUas)
        // A null receivedBy is posted as an empty string, so observers of this field never receive
        // null after an update.
        receivedByData.postValue(detectedUas.reception.receivedBy ?: "")
    }
}
