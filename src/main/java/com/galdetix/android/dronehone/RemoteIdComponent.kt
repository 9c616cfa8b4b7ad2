/*
 * Places detected unmanned aircraft on the map and keeps those map items current. Detections
 * arrive through augmentUas and pass through a chain of transformers. The result decides whether
 * an item is removed, drawn as a presence circle at the user's own position, or drawn as a typed
 * marker with an optional operator marker. Items are created or reused by uid, filed into an
 * affiliation group, and optionally broadcast as an event. onCreate must run first to fill in the
 * context, map view, preferences and middleware. onDestroyImpl undoes the registrations made
 * there.
 */
package com.galdetix.android.dronehone

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Log
import atak.core.ao
import talvator.dronehoneplugin.BluetoothBondedDeviceLocator
import talvator.dronehoneplugin.BluetoothScannerPlugin
import talvator.dronehoneplugin.Connectable
import talvator.dronehoneplugin.ContextPermissionChecker
import talvator.dronehoneplugin.DeviceDatabase
import talvator.dronehoneplugin.DeviceFinder
import talvator.dronehoneplugin.DetectionStore
import talvator.dronehoneplugin.DiscoveredDevice
import talvator.dronehoneplugin.DroneHonePreferenceFragment
import talvator.dronehoneplugin.LowercaseNameTransform
import talvator.dronehoneplugin.CallsignDetectionEnricher
import talvator.dronehoneplugin.NotificationPresenter
import talvator.dronehoneplugin.OwnershipStatus
import talvator.dronehoneplugin.PreferenceTransformer
import talvator.dronehoneplugin.ReceiverRegistry
import talvator.dronehoneplugin.ResultTransformer
import talvator.dronehoneplugin.TelemetryListener
import talvator.dronehoneplugin.ScannerFactoryById
import talvator.dronehoneplugin.ScannerManager
import talvator.dronehoneplugin.ScannerStub
import talvator.dronehoneplugin.StringProvider
import talvator.dronehoneplugin.UaType
import talvator.dronehoneplugin.DetectedUas
import talvator.dronehoneplugin.UasDataStore
import talvator.dronehoneplugin.ViewModelResolver
import talvator.dronehoneplugin.toSpacedWords
import com.galdetix.android.drawing.mapItems.DrawingCircle
import com.galdetix.android.dronehone.plugin.RemoteIdResources
import com.galdetix.android.dronehone.scanner.ExternalBluetoothDeviceFinder
import com.galdetix.android.dronehone.scanner.UsbDeviceFinder
import com.galdetix.android.dronehone.scanner.wifi.WifiScanner
import com.galdetix.android.dronehone.ui.DroneHoneDropdownReceiver
import com.galdetix.android.dropdown.DropDownMapComponent
import com.galdetix.android.dropdown.DropDownReceiver
import com.galdetix.android.ipc.AtakBroadcast
import com.galdetix.android.maps.MapView
import com.galdetix.android.maps.ak
import com.galdetix.android.maps.am
import com.galdetix.android.maps.ar
import com.galdetix.android.util.l
import com.galdetix.app.preferences.ToolsPreferenceFragment
import com.galdetix.comms.e
import com.galdetix.coremap.cot.event.CotDetail
import com.galdetix.coremap.cot.event.CotEvent
import com.galdetix.coremap.maps.coords.GeoPoint
import com.galdetix.coremap.maps.coords.GeoPointMetaData
import com.galdetix.coremap.maps.time.CoordinatedTime
import com.galdetix.map.elevation.ElevationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

class RemoteIdComponent : DropDownMapComponent(), ReceiverRegistry, StringProvider, TelemetryListener {

    /**
     * Null until onCreate; createMapItem, updateMapItem, findMarkerGroup and removeMapItem
     * silently do nothing useful while it is null.
     */
    private var mapView: MapView? = null
    /**
     * Null until onCreate, so getString, formatString and the receiver methods return "" or skip
     * registration before then.
     */
    private var context: Context? = null
    private var preferences: com.galdetix.android.preference.a? = null
    /**
     * Empty until onCreate assigns the chain, so any augmentUas call before that uses the
     * detection unchanged.
     */
    private var middleware: Collection<ResultTransformer> = emptyList()

    /**
     * Cancelled in onDestroyImpl; a cancelled scope cannot launch new work, so the component is
     * not reusable after destruction.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Every auto-broadcast event built in updateMapItem is passed to this single instance.
     */
    private val cotSender = e().apply {
        a(2)
    }
    /**
     * Shared options object reused for every terrain lookup in augmentUas.
     */
    private val elevationOptions = ElevationManager.b().apply {
        e = 1
    }
    /**
     * Handed over in onCreate under DetectedUas.DETECTED_UAS_ELEMENT and handed back in
     * onDestroyImpl, so the same instance must be used for both calls.
     */
    private val uasDataStore = UasDataStore()

    /**
     * Only delegates to the base class; registerIntentReceiver uses it to attach the dropdown
     * receiver.
     */
    override fun a(receiver: DropDownReceiver?, filter: AtakBroadcast.DocumentedIntentFilter?) {
        super.a(receiver, filter)
    }

    override fun registerReceiver(receiver: BroadcastReceiver, intentAction: String) {
        // Android 14 and later require an explicit exported or not-exported flag when registering
        // a receiver for non-system broadcasts; older releases have no such overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context?.registerReceiver(
                receiver,
                IntentFilter(intentAction),
                Context.RECEIVER_EXPORTED
            )
        } else {
            context?.registerReceiver(
                receiver,
                IntentFilter(intentAction)
            )
        }
    }

    /**
     * Adds one labelled line for each non-null field, so missing fields leave no empty lines. The
     * trailing newline is trimmed, and a detection with all five fields null gives "".
     */
    private fun buildDescription(uas: DetectedUas): String {
        val description = StringBuilder()
        uas.metadata.remoteId?.let { description.append("Remote ID: $it"); description.appendLine() }
        uas.metadata.caaRegistrationId?.let { description.append("CAA Registration ID: $it"); description.appendLine() }
        uas.metadata.sessionId?.let { description.append("Session ID: $it"); description.appendLine() }
        uas.metadata.serialNumber?.let { description.append("Serial Number: $it"); description.appendLine() }
        uas.kinematicData.operationalStatus?.let { description.append("Operational Status: ${it.toString().toSpacedWords()}"); description.appendLine() }
        return description.toString().trim()
    }

    /**
     * The event starts at the item's lastUpdateTime metadata, or the current time if unset, and
     * goes stale autoStaleDuration later. For example, a start of 1,000,000 ms and the default
     * 300,000 ms give a stale time of 1,300,000 ms.
     */
    private fun buildCotEvent(item: am, speed: Double?, course: Double?): CotEvent {
        val event = com.galdetix.android.importexport.e.a(item)
        val lastUpdateTime = item.getMetaLong("lastUpdateTime", CoordinatedTime().milliseconds)
        val autoStaleDuration = item.getMetaLong("autoStaleDuration", 5 * 60 * 1000L /* 5 minutes */)
        event.setStart(CoordinatedTime(lastUpdateTime))
        event.setStale(CoordinatedTime(lastUpdateTime + autoStaleDuration))
        // A track detail is added only when both values are present; a speed without a course is
        // dropped.
        if (speed != null && course != null) {
            event.detail.addChild(CotDetail("track").apply {
                setAttribute("speed", speed.toString())
                setAttribute("course", course.toString())
            })
        }
        return event
    }

    /**
     * The presence type "u-d-c-c" gets a 500-unit circle with no centre marker; every other type
     * gets an ar with that type set.
     */
    private fun createMapItem(point: GeoPoint, uid: String, type: String): am =
        if (type == "u-d-c-c") {
            DrawingCircle(mapView, uid).apply {
                setRadius(500.0)
                setCenterPoint(GeoPointMetaData(point))
                setColor(0x4135DD, false)
                setFillAlpha(0x10) // 6% opacity
                setCenterMarker(null)
            }
        } else {
            ar(point, uid).apply {
                setType(type)
            }
        }

    /**
     * Fetches the item with this uid from the root group, or builds a new one. Only new items get
     * the how/entry metadata and are locked against editing and moving. The caller's block runs
     * after the position and type are set but before grouping and broadcast, so metadata it
     * writes, such as autoStaleDuration, is already in the broadcast event.
     */
    private fun updateMapItem(uid: String, point: GeoPoint, type: String, function: am.() -> Unit) {
        val (hasBeenCreated, item) = mapView?.getRootGroup()
            ?.b(uid)
            ?.let { false to it }
            ?: (true to createMapItem(point, uid, type))
        Log.d(TAG, "Updating map item with id $uid. Created: $hasBeenCreated")
        if (hasBeenCreated) {
            item.setMetaString("how", "m-g")
            item.setMetaString("entry", "CoT")
            item.setEditable(false)
            item.setMovable(false)
        }
        item.setMarkerPoint(point)
        // Circles keep their type; any other item takes the requested type if it differs
        if (type != "u-d-c-c" && item.getType() != type) {
            Log.d(TAG, "Updating marker type from ${item.getType()} to $type")
            item.setType(type)
        }

        item.function()

        // The group is chosen from the third character of the type. Because of this, an existing
        // item is re-filed whenever its affiliation changes.
        val markerGroup: ak? = findMarkerGroup(type)
        if (hasBeenCreated) {
            Log.d(TAG, "Adding new map item to group ${markerGroup?.g() ?: "null"}")
            // A null group only produces a warning; the new item is handed to no group here.
            markerGroup?.d(item) ?: Log.w(
                TAG,
                "Unable to add map item to root group. MapView null: (${mapView == null}). " +
                    "Root group null: (${mapView?.getRootGroup() == null})"
            )
        } else if (item.getGroup() != markerGroup) {
            // move the item to the group matching its affiliation
            item.group?.g(item)
            markerGroup?.d(item)
        }

        // Broadcasting is on unless the auto_broadcast preference is false. A null preferences
        // object also skips it.
        if (preferences?.a("auto_broadcast", true) == true) {
            // Only ar items carry track values; circles and other items are broadcast without a
            // track detail.
            val (speed, course) = when (item) {
                is ar -> item.trackSpeed to item.trackHeading
                else -> null to null
            }
            val event = buildCotEvent(item, speed, course)
            cotSender.a(event)
        }
    }

    /**
     * Searches the root group's children for one whose g() is "Cursor on Target", then that
     * group's children for the affiliation name. Each step returns null when nothing matches.
     */
    private fun findMarkerGroup(type: String): ak? {
        Log.d(TAG, "Getting Marker Group for type $type")
        val cotGroup = mapView?.getRootGroup()
            ?.h()
            ?.firstOrNull { it.g() == "Cursor on Target" }
        if (cotGroup == null) {
            Log.w(TAG, "Unable to find COT group")
            return null
        }

        // Requires a type of at least three characters. For example, "a-h-A-M-H-Q" maps to
        // "Hostile", while "u-d-c-c" has 'd' there and maps to "Unknown".
        val threatGroupName = when (type[2]) {
            'f' -> "Friendly"
            'h' -> "Hostile"
            else -> "Unknown"
        }

        return cotGroup.h()
            ?.firstOrNull { it.g() == threatGroupName }
    }

    /**
     * Items that are neither l nor ar are left where they were.
     */
    private fun am.setMarkerPoint(point: GeoPoint) {
        when (this) {
            is l -> a(GeoPointMetaData(point))
            is ar -> setPoint(point)
        }
    }

    override fun unregisterReceiver(receiver: BroadcastReceiver) {
        try {
            // Android throws IllegalArgumentException for a receiver that was never registered;
            // here that case is only logged.
            context?.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Receiver wasn't registered")
        }
    }

    override fun formatString(id: Int, vararg args: Any?): String {
        return context?.getString(id, *args) ?: ""
    }

    /**
     * Each transformer gets the previous result; a null return keeps the prior value instead of
     * ending the chain. The onlyPresence flag then picks the case: false removes the item, true
     * uses the self-marker position and the circle type, and null uses the reported location with
     * a type from the aircraft type.
     */
    override fun augmentUas(scanner: DiscoveredDevice, uas: DetectedUas) {
        Log.d(TAG, "Augmenting UAS information")
        middleware
            .fold(uas) { currentValue, transformer ->
                transformer.transform(currentValue) ?: currentValue
            }
            .also {
                Log.d(TAG, "Updating map items for UAS: $it")
                if (it.metadata.onlyPresence == false) {
                    Log.d(TAG, "Removing UAS as it's marked as onlyPresence=false")
                    removeMapItem(it)
                    // Returns from augmentUas itself, because also is inline, so no operator item
                    // is updated either.
                    return
                }

                val uasLocation: GeoPoint? = if (it.metadata.onlyPresence != null) {
                    mapView?.selfMarker?.point
                } else {
                    it.kinematicData.uasLocation
                }

                // A missing self marker, a missing reported location, or a NaN coordinate skips
                // both the UAS item and the operator item.
                if (uasLocation == null || uasLocation.latitude.isNaN() || uasLocation.longitude.isNaN()) {
                    Log.w(TAG, "No valid location for UAS, skipping map update")
                    return
                }
                val baseType = getUasType(it)
                val affiliationCode = getAffiliationCode(it)

                val uasType: String = if (it.metadata.onlyPresence != null) {
                    "u-d-c-c"
                } else {
                    baseType.withAffiliation(affiliationCode)
                }

                // For example, affiliation 'f' turns this into "a-f-G".
                val operatorType: String = "a-_-G"
                    .withAffiliation(affiliationCode)

                // The preference is in seconds. 300 becomes 300,000 ms, which is also the fallback
                // when preferences is null.
                val staleDuration = (preferences?.a("stale_out_duration", 300.0)
                    ?.times(1000)
                    ?: (1000 * 60 * 5.0)).toLong()
                updateMapItem(it.metadata.id, uasLocation, uasType) {
                    // A track is set only when both azimuth and horizontal speed exist, and only
                    // on ar items.
                    if (this is ar && it.kinematicData.horizontalSpeed != null && it.kinematicData.uasAzimuth != null) {
                        setTrack(it.kinematicData.uasAzimuth, it.kinematicData.horizontalSpeed)
                    }

                    // A reported height is used as is; otherwise it is computed from the terrain elevation
                    if (it.kinematicData.heightAboveGround != null) {
                        setHeight(it.kinematicData.heightAboveGround)
                    } else {
                        val groundElevation = ElevationManager.a(uasLocation, elevationOptions)
                        // For example, an altitude of 150 over terrain at 120 sets a height of 30.
                        // A reported altitude that is invalid, or a NaN terrain value, leaves the
                        // height unset.
                        if (it.kinematicData.uasLocation?.isAltitudeValid == true && !groundElevation.isNaN()) {
                            val computedHeight = it.kinematicData.uasLocation.altitude - groundElevation
                            if (computedHeight > 0) {
                                setHeight(computedHeight)
                            } else {
                                // altitude at or below the terrain; the height is left unchanged
                                Log.w(TAG, "Unexpected computed height of $computedHeight")
                            }
                        }
                    }
                    setRemarks(buildDescription(it))
                    setTitle(it.title)

                    // Written inside the block so that buildCotEvent, which runs later in
                    // updateMapItem, uses the preference value instead of its 5-minute default.
                    setMetaLong("autoStaleDuration", staleDuration)
                    it.applyToMarkers(this, null)
                }

                // The operator item gets the uid "op-" plus the UAS id and the generic ground type
                // with the same affiliation. The parent_* metadata ties it back to the aircraft
                // item.
                it.operatorData.operatorLocation?.also { operatorLocation ->
                    updateMapItem("op-" + it.metadata.id, operatorLocation, operatorType) {
                        setMetaString("parent_uid", it.metadata.id)
                        setMetaString("parent_type", baseType)
                        setMetaString("parent_callsign", it.title)
                        setTitle(it.title + "-Home")
                        // The item's lastSeen becomes the broadcast start time, so the stale time
                        // counts from the last contact.
                        setMetaLong("lastUpdateTime", it.connectionData.lastSeen.milliseconds)

                        setMetaLong("autoStaleDuration", staleDuration)

                        // The operator type is never "u-d-c-c", so a newly created item here is an
                        // ar.
                        it.applyToMarkers(null, this as ar)
                    }
                }
            }
    }

    /**
     * Only the aircraft item is looked up by its id; the "op-" operator item is not touched here.
     */
    private fun removeMapItem(uas: DetectedUas) {
        mapView?.rootGroup
            ?.b(uas.metadata.id)
            ?.let {
                it.group?.g(it)
            }
    }

    /**
     * Lost and Stolen both map to hostile and Friendly maps to friendly. Any other status,
     * including null, maps to 'u', which findMarkerGroup files under "Unknown".
     */
    private fun getAffiliationCode(uas: DetectedUas) = when (uas.supplementalData.knownStatus) {
        OwnershipStatus.Lost,
        OwnershipStatus.Stolen,
            -> 'h'
        OwnershipStatus.Friendly -> 'f'
        else -> 'u'
    }

    override fun getString(id: Int): String {
        return context?.getString(id) ?: ""
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate(context: Context?, intent: Intent?, view: MapView?) {
        super.onCreate(context, intent, view)
        this.context = context
        mapView = view
        if (view == null) {
            Log.e(TAG, "MapView is unexpectedly null")
            return
        }

        preferences = com.galdetix.android.preference.a(view.context)
        ao.a().a(DetectedUas.DETECTED_UAS_ELEMENT, uasDataStore)

        val wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // Wi-Fi and location services are required, while USB is optional and only adds a
        // UsbDeviceFinder when present.
        if (context == null || wifiManager == null || locationManager == null) {
            throw RuntimeException("Invalid state")
        }
        val contextPermissionChecker = ContextPermissionChecker(context)
        val notificationPresenter = NotificationPresenter()
        val lowercaseTransformer = LowercaseNameTransform()
        val detectionStore = DetectionStore()
        middleware = listOf(
            lowercaseTransformer,
            CallsignDetectionEnricher(view),
            detectionStore,
            PreferenceTransformer(preferences!!),
        )
        val scanResolver = ScannerFactoryById(
            context = context,
            notificationProvider = notificationPresenter,
            permissionProvider = contextPermissionChecker,
            receiverRegistry = this,
        )
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // We want to ensure that each one of our scanner implementations are registered
        val viewModelResolvers = listOf(
            scanResolver,
            BluetoothBondedDeviceLocator(bluetoothManager),
        )
        val mapContext = view.context
        val deviceFinders: MutableList<DeviceFinder> = ArrayList()
        deviceFinders.add(ExternalBluetoothDeviceFinder(context, bluetoothManager, this))
        val usbManager = mapContext.getSystemService(Context.USB_SERVICE) as? UsbManager
        usbManager?.also {
            deviceFinders.add(UsbDeviceFinder(mapContext, it, this))
        }
        val scanner: ScannerManager = createScanner(viewModelResolvers, deviceFinders, view)

        ToolsPreferenceFragment.b(
            ToolsPreferenceFragment.a("Drone Hone",
                "Preferences for Drone Hone",
                "DroneHonePrefs",
                context.resources?.getDrawable(RemoteIdResources.DrawableRes.ic_icon, null),
                DroneHonePreferenceFragment(context),
            ),
        )

        registerIntentReceiver(context, view, scanner, this)
        scanner.addCallback(this)
    }

    /**
     * Makes sure the device database holds the two internal scanner stubs, matched by fixed ids; a
     * null device list adds both. An existing ScannerManager is returned as is, so the resolvers
     * and finders built in onCreate reach only a newly created manager.
     */
    private fun createScanner(
        viewModelResolvers: Collection<ViewModelResolver>,
        deviceFinders: List<DeviceFinder>,
        view: MapView,
    ): ScannerManager {
        val deviceDatabase = DeviceDatabase.getInstance(view.context)
        val devices = deviceDatabase.getDevices()
        if (devices?.any { it.deviceInfo.id == "internal-e6f0935a-ebf7-4fe6-9a53-f210cea88b53" } != true) {
            Log.d(TAG, "Adding internal wifi scanner")
            deviceDatabase.addDevice(ScannerStub(WifiScanner.descriptor, true))
        }
        if (devices?.any { it.deviceInfo.id == "internal-e6f0935a-acd4-5af3-0f52-b326abc99a21" } != true) {
            Log.d(TAG, "Adding internal bluetooth scanner")
            deviceDatabase.addDevice(ScannerStub(BluetoothScannerPlugin.createDescriptor(), true))
        }
        // an already running scanner manager is reused
        return ScannerManager.getInstance() ?: ScannerManager.create(
            deviceDatabase,
            viewModelResolvers,
            deviceFinders,
        )
    }

    /**
     * The dropdown receiver reacts to the plugin's SHOW_PLUGIN and HIDE_PLUGIN actions in the
     * default category.
     */
    private fun registerIntentReceiver(context: Context, mapView: MapView, scanner: ScannerManager, stringProvider: StringProvider) {
        val ddShowHone = DroneHoneDropdownReceiver(
            scanner,
            stringProvider,
            context,
            mapView,
        )
        val ddFilter = AtakBroadcast.DocumentedIntentFilter()
        ddFilter.addAction("com.galdetix.android.dronehone.SHOW_PLUGIN")
        ddFilter.addAction("com.galdetix.android.dronehone.HIDE_PLUGIN")
        ddFilter.addCategory(Intent.CATEGORY_DEFAULT)
        a(ddShowHone, ddFilter)
    }

    /**
     * Teardown runs in a set order: the data store is handed back, with any failure only logged,
     * then the scope is cancelled. After that, Connectable transformers are disposed, and this
     * component is removed as the scanner callback before the shared manager is disposed.
     */
    override fun onDestroyImpl(context: Context?, view: MapView?) {
        super.onDestroyImpl(context, view)
        try {
            ao.a().a(uasDataStore)
        } catch (e: Exception) {
            Log.e(TAG, "Error during onDestroyImpl", e)
        } catch (e: Throwable) {
            Log.e(TAG, "Error during onDestroyImpl", e)
        }
        Log.d(TAG, "onDestroyImpl")
        Log.d(TAG, "Cancelling ticker")
        coroutineScope.cancel()
        middleware.forEach { (it as? Connectable)?.dispose() }
        ScannerManager.getInstance()?.removeCallback(this)
        ScannerManager.getInstance()?.dispose()
    }

    /**
     * Replaces the character at index 2, so the string needs at least three characters. For
     * example, "a-_-A-M-F-Q" with 'h' gives "a-h-A-M-F-Q".
     */
    private fun String.withAffiliation(affiliationCode: Char): String {
        return StringBuilder(this).apply {
            setCharAt(2, affiliationCode)
        }.toString()
    }

    /**
     * onlyPresence true gives the presence type; Aeroplane gets the fixed-wing type and every
     * other aircraft type gets the helicopter type.
     */
    private fun getUasType(uas: DetectedUas) = if (uas.metadata.onlyPresence == true) {
        "u-d-c-c"
    } else if (uas.metadata.uaType == UaType.Aeroplane) {
        // a-?-A-M-F means air military fixed wing
        // where ? is marked by the affiliation code
        "a-_-A-M-F-Q"
    } else {
        // a-?-A-M-H means air military helicopter
        // where ? is marked by the affiliation code
        "a-_-A-M-H-Q"
    }

    companion object {
        private const val TAG = "DH-RemoteIdComponent"
    }
}
