/*
 * Turns one DetectedUas into LiveData values: a display name, a protocol icon, either four
 * signal-strength icons or a presence icon, a received-by label, a lost-or-stolen flag and six
 * sections of label/value rows. The constructor records the id and runs update once. Each later
 * update call recomputes every value from the DetectedUas it is given. Apart from lostOrStolen,
 * each value sits in a private MutableLiveData exposed through a read-only LiveData field. All
 * writes use postValue, so observers receive them on the main thread, and several posts made
 * before it runs deliver only the last.
 */
package talvator.dronehoneplugin

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galdetix.android.dronehone.plugin.RemoteIdResources

/**
 * The uas argument stays the one given at construction, since update never replaces it, so it can
 * differ from the values shown. stringProvider turns RemoteIdResources string ids into the row
 * labels.
 */
class DetectedUasViewModel(
    val uas: DetectedUas,
    private val stringProvider: StringProvider
) : ViewModel() {

    /**
     * Fixed at construction from the first DetectedUas; later updates never change it, even if their
     * identification id differs.
     */
    val uasId: String
    /**
     * Null until the first buildDetailSections run posts true or false; it is public and mutable,
     * so outside code can also set it.
     */
    val lostOrStolen: MutableLiveData<Boolean?> = MutableLiveData(null)
    /**
     * Created without an initial value, unlike the icon fields, so it reads null until the title
     * posted by update arrives.
     */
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
    /**
     * Starts as an empty list, so observers get a non-null list before the first posted sections
     * arrive.
     */
    private val detailSectionsData: MutableLiveData<List<List<Pair<String, String?>>>> =
        MutableLiveData(emptyList())
    val detailSections: LiveData<List<List<Pair<String, String?>>>>

    /**
     * Runs after every property initializer above, so the MutableLiveData objects exist when
     * update posts to them; each public LiveData is the same object as its private field, only
     * typed read-only.
     */
    init {
        uasId = uas.metadata.id
        displayName = displayNameData
        protocolIcon = protocolIconData
        signalIcon1 = signalIcon1Data
        signalIcon2 = signalIcon2Data
        signalIcon3 = signalIcon3Data
        signalIcon4 = signalIcon4Data
        presenceIcon = presenceIconData
        receivedBy = receivedByData
        detailSections = detailSectionsData
        update(uas)
    }

    /**
     * Clears all four signal icons to null so no bars are drawn, then shows the presence icon;
     * updateSignalIcons does the reverse, so after any update only one of the two displays is set.
     */
    private fun showPresenceOnly() {
        signalIcon1Data.postValue(null)
        signalIcon2Data.postValue(null)
        signalIcon3Data.postValue(null)
        signalIcon4Data.postValue(null)
        presenceIconData.postValue(RemoteIdResources.DrawableRes.ic_presence)
    }

    /**
     * Most rows are added even when their value is null, so a section keeps a fixed set of rows.
     * The exceptions are known status, skipped when null, and RSSI, skipped for presence-only
     * detections. Status and type values go through toString and toSpacedWords, numbers and dates
     * through toString only. The method also posts lostOrStolen as a side effect.
     */
    private fun buildDetailSections(detectedUas: DetectedUas) {
        val droneInfoSection = mutableListOf<Pair<String, String?>>()
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.StringRes.display_name) to detectedUas.title)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.StringRes.remote_id) to detectedUas.metadata.remoteId)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.StringRes.serial_number) to detectedUas.metadata.serialNumber)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.StringRes.session_id) to detectedUas.metadata.sessionId)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.StringRes.utm_id) to detectedUas.metadata.utmId)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.StringRes.caa_registration_id) to detectedUas.metadata.caaRegistrationId)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.StringRes.flight_description) to detectedUas.metadata.description)
        droneInfoSection.add(stringProvider.getString(RemoteIdResources.StringRes.uas_type) to detectedUas.metadata.uaType?.toString()
            ?.toSpacedWords())
        val statusSection = mutableListOf<Pair<String, String?>>()
        statusSection.add(stringProvider.getString(RemoteIdResources.StringRes.operational_status) to
                detectedUas.kinematicData.operationalStatus?.toString()?.toSpacedWords())
        statusSection.add(stringProvider.getString(RemoteIdResources.StringRes.height_above_ground) to detectedUas.kinematicData.heightAboveGround?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.StringRes.height_above_takeoff) to detectedUas.kinematicData.heightAboveTakeoff?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.StringRes.vertical_speed) to detectedUas.kinematicData.verticalSpeed?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.StringRes.vertical_speed_error) to detectedUas.kinematicData.verticalSpeedError
                ?.toString())
        statusSection.add(stringProvider.getString(RemoteIdResources.StringRes.horizontal_speed) to detectedUas.kinematicData.horizontalSpeed?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.StringRes.horizontal_speed_error) to detectedUas.kinematicData.horizontalSpeedError
                ?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.StringRes.barometric_pressure_altitude) to detectedUas.kinematicData.barometricPressureAltitude
                ?.toString())
        statusSection.add(
            stringProvider.getString(RemoteIdResources.StringRes.barometric_pressure_altitude_error) to detectedUas.kinematicData.barometricPressureAltitudeError
                ?.toString())
        val makeSection = mutableListOf<Pair<String, String?>>()
        makeSection.add(stringProvider.getString(RemoteIdResources.StringRes.make) to detectedUas.supplementalData.make)
        makeSection.add(stringProvider.getString(RemoteIdResources.StringRes.model) to detectedUas.supplementalData.model)
        makeSection.add(stringProvider.getString(RemoteIdResources.StringRes.weight) to detectedUas.supplementalData.weight?.toString())
        makeSection.add(stringProvider.getString(RemoteIdResources.StringRes.max_speed) to detectedUas.supplementalData.maxSpeed?.toString())
        // hasCamera goes through yesOrNo only when it is non-null; a null leaves the row value
        // null.
        makeSection.add(stringProvider.getString(RemoteIdResources.StringRes.has_camera) to detectedUas.supplementalData.hasCamera
            ?.let { yesOrNo(it, stringProvider) })
        makeSection.add(stringProvider.getString(RemoteIdResources.StringRes.flight_controller_serial_number) to detectedUas.supplementalData
            .flightControllerSerialNumber)
        makeSection.add(
            stringProvider.getString(RemoteIdResources.StringRes.battery_serial_number) to detectedUas.supplementalData
                .batterySerialNumber
        )
        makeSection.add(stringProvider.getString(RemoteIdResources.StringRes.distinguishing_features) to detectedUas.supplementalData.distinguishingFeatures)
        val operatorSection: MutableList<Pair<String, String?>> = mutableListOf()
        operatorSection.add(stringProvider.getString(RemoteIdResources.StringRes.owner_name) to detectedUas.supplementalData.friendlyOwner)
        operatorSection.add(stringProvider.getString(RemoteIdResources.StringRes.owner_email) to detectedUas.supplementalData.friendlyEmail)
        operatorSection.add(stringProvider.getString(RemoteIdResources.StringRes.owner_phone) to detectedUas.supplementalData.friendlyPhoneNumber)
        val theftSection: MutableList<Pair<String, String?>> = mutableListOf()
        val ownershipStatus = detectedUas.supplementalData.knownStatus
        // True only for Lost or Stolen; a null knownStatus posts false rather than null, so after
        // the first update the flag is never unknown again.
        lostOrStolen.postValue(
            ownershipStatus == OwnershipStatus.Lost ||
                    ownershipStatus == OwnershipStatus.Stolen)
        ownershipStatus?.toString()?.toSpacedWords()?.let { status ->
            theftSection.add(stringProvider.getString(RemoteIdResources.StringRes.known_status) to status)
        }
        theftSection.add(
            stringProvider.getString(RemoteIdResources.StringRes.report_date) to detectedUas.supplementalData.reportDate?.toString())
        theftSection.add(stringProvider.getString(RemoteIdResources.StringRes.victim_name) to detectedUas.supplementalData.victimName)
        theftSection.add(stringProvider.getString(RemoteIdResources.StringRes.victim_email) to detectedUas.supplementalData.victimEmail)
        theftSection.add(
            stringProvider.getString(RemoteIdResources.StringRes.law_enforcement_agency)to detectedUas.supplementalData.lawEnforcementName)
        theftSection.add(stringProvider.getString(RemoteIdResources.StringRes.law_enforcement_email) to detectedUas.supplementalData.lawEnforcementEmail)
        theftSection.add(stringProvider.getString(RemoteIdResources.StringRes.country_of_theft) to detectedUas.supplementalData.countryOfTheft)
        theftSection.add(stringProvider.getString(RemoteIdResources.StringRes.county_of_theft) to detectedUas.supplementalData.countyOfTheft)
        // This when has no else branch, so it must cover every TransmissionMethod, and a new value
        // needs its own label here before the code compiles.
        val methodString = when (detectedUas.connectionData.transmissionMethod) {
            TransmissionMethod.BluetoothLegacy -> stringProvider.getString(RemoteIdResources.StringRes.bluetooth_legacy)
            TransmissionMethod.BluetoothLongRange -> stringProvider.getString(RemoteIdResources.StringRes.bluetooth_5)
            TransmissionMethod.WiFiBeacon24Ghz -> stringProvider.getString(RemoteIdResources.StringRes.wifi_24_beacon)
            TransmissionMethod.WiFiNaN24Ghz -> stringProvider.getString(RemoteIdResources.StringRes.wifi_24_nan)
            TransmissionMethod.WiFiBeacon5Ghz -> stringProvider.getString(RemoteIdResources.StringRes.wifi_5_beacon)
            TransmissionMethod.WiFiNaN5Ghz -> stringProvider.getString(RemoteIdResources.StringRes.wifi_5_nan)
            TransmissionMethod.Elrs -> stringProvider.getString(RemoteIdResources.StringRes.elrs_24)
            TransmissionMethod.Other -> stringProvider.getString(RemoteIdResources.StringRes.other_method)
        }
        val sensorSection = mutableListOf<Pair<String, String?>>()
        sensorSection.add(stringProvider.getString(RemoteIdResources.StringRes.received_by) to detectedUas.connectionData.receivedBy)
        sensorSection.add(
            stringProvider.getString(RemoteIdResources.StringRes.receiver_source) to detectedUas.connectionData
                .receiverSrc)
        sensorSection.add(stringProvider.getString(RemoteIdResources.StringRes.receiver_radio) to methodString)
        // RSSI is only listed when the detection is not a presence-only one
        if (detectedUas.metadata.onlyPresence != true) {
            sensorSection.add(stringProvider.getString(RemoteIdResources.StringRes.rssi) to detectedUas.connectionData.rssi.toString())
        }
        sensorSection.add(
            stringProvider.getString(RemoteIdResources.StringRes.first_seen) to detectedUas.connectionData.firstSeen.toString())
        sensorSection.add(stringProvider.getString(RemoteIdResources.StringRes.last_seen) to detectedUas.connectionData.lastSeen.toString())
        // The posted order differs from build order: operator rows come second, ahead of status
        // and make, and the sensor section stays last.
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
     * Both Bluetooth methods share one icon and ELRS has its own; every other method, Other
     * included, falls to the Wi-Fi icon through the else branch.
     */
    private fun updateProtocolIcon(method: TransmissionMethod) {
        val iconToUse = when (method) {
            TransmissionMethod.BluetoothLegacy -> RemoteIdResources.DrawableRes.icon_bluetooth
            TransmissionMethod.BluetoothLongRange -> RemoteIdResources.DrawableRes.icon_bluetooth
            TransmissionMethod.Elrs -> RemoteIdResources.DrawableRes.ic_elrs
            else -> RemoteIdResources.DrawableRes.icon_wifi
        }
        protocolIconData.postValue(iconToUse)
    }

    private fun updateDisplayName(detectedUas: DetectedUas) {
        Log.d("DetectedUasViewModel", "Updating display name to ${detectedUas.title}")
        displayNameData.postValue(detectedUas.title)
    }

    // Fills one to four signal bars depending on the RSSI in dBm
    private fun updateSignalIcons(rssi: Int) {
        val filledIcon = RemoteIdResources.DrawableRes.ic_filled_circle
        val emptyIcon = RemoteIdResources.DrawableRes.ic_empty_circle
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
     * Each call reads only detectedUas and never the uas field or earlier state, so every value is
     * rebuilt from scratch. The posts are independent, so observers can see the new name before
     * the new sections arrive.
     */
    fun update(detectedUas: DetectedUas) {
        updateDisplayName(detectedUas)
        updateProtocolIcon(detectedUas.connectionData.transmissionMethod)

        // Only a presence-only detection shows the presence icon; every other one draws RSSI
        // bars, as its details list the RSSI.
        if (detectedUas.metadata.onlyPresence == true) {
            showPresenceOnly()
        } else {
            updateSignalIcons(detectedUas.connectionData.rssi)
        }
        buildDetailSections(detectedUas)
        // A null receivedBy becomes an empty string for this label, while the sensor section keeps
        // the raw nullable value.
        receivedByData.postValue(detectedUas.connectionData.receivedBy ?: "")
    }
}
