/*
 * Runs repeated Wi-Fi scans and turns matching vendor-specific elements in the scan results into
 * telemetry items. createConnection launches a coroutine on the IO dispatcher that collects an
 * endless tick flow, and ScanStarter asks WifiManager to start a scan on each tick. The receiver
 * registered in init reads the results whenever the system broadcasts that they are ready. A
 * refused start with a missing setting or permission posts a failure notification, cancels the job
 * and reports an unexpected disconnect, while a successful start clears that notification.
 */
package com.galdetix.android.dronehone.scanner.wifi

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION
import android.os.Build
import android.util.Log

import atak.core.akb

import talvator.dronehoneplugin.BeaconParser
import talvator.dronehoneplugin.ConnectionListener
import talvator.dronehoneplugin.DeviceErrorType
import talvator.dronehoneplugin.DeviceInfo
import talvator.dronehoneplugin.DiscoveredDevice
import talvator.dronehoneplugin.MessageBundle
import talvator.dronehoneplugin.PermissionProvider
import talvator.dronehoneplugin.ReceiverRegistry
import talvator.dronehoneplugin.TransmissionMethod

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

private const val TAG = "WifiScanner"
private const val NOTIFY_CONNECTION_STATUS_KEY = 546879

class WifiScanner(
    private val wifiManager: WifiManager,
    private val locationManager: LocationManager,
    private val notificationProvider: ConnectionListener,
    private val permissionProvider: PermissionProvider,
    receiverRegistry: ReceiverRegistry
) : DiscoveredDevice("internal-e6f0935a-ebf7-4fe6-9a53-f210cea88b53", "Internal WiFi Scanner", null), akb {
    /**
     * Holds the running tick collection. startScanning cancels any earlier job before replacing
     * it, so repeated connects leave only the newest collector in this field.
     */
    private var scanJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.IO)

    @SuppressLint("MissingPermission")
    private val scanTicks = flow {
        // The first tick is emitted before any delay, so a scan starts at once. With throttling
        // on, ticks are at least 30.5 s apart (0, 30.5, 61, 91.5 s), so any 120 s window holds at
        // most four scan starts. Otherwise ticks are about 1 s apart.
        while (true) {
            emit(Unit)
            delay(
                if (wifiManager.isScanThrottleEnabled) 1_000L * 30 + 500L else 1_000L
            )
        }
    }

    init {
        // Registered at construction, so result broadcasts are parsed even before createConnection
        // starts this scanner's own scans.
        receiverRegistry.registerReceiver(WifiScanReceiver(), SCAN_RESULTS_AVAILABLE_ACTION)
        setConnection(descriptor)
    }

    private fun reportScanFailure() {
        val isLocationEnabled = locationManager.isLocationEnabled
        val isWifiEnabled = wifiManager.isWifiEnabled
        val hasAccessWifiState = permissionProvider.hasPermission(Manifest.permission.ACCESS_WIFI_STATE)
        val hasChangeWifiState = permissionProvider.hasPermission(Manifest.permission.CHANGE_WIFI_STATE)
        val hasAccessFineLocation = permissionProvider.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        val hasAccessCoarseLocation = permissionProvider.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        // With nothing missing the refusal is passing (e.g. throttling), so the next tick tries again.
        if (isLocationEnabled && isWifiEnabled && hasAccessWifiState && hasChangeWifiState && hasAccessFineLocation && hasAccessCoarseLocation) {
            Log.w(TAG, "WIFI scan refused with nothing missing, trying again on the next tick")
            return
        }
        val sb = StringBuilder()
        // Starts as InvalidRadioState, which stays only when Wi-Fi is the sole problem. Later
        // checks overwrite it, so a missing permission outranks disabled location. For example,
        // location off plus no fine-location permission gives InadequatePermissions, and both
        // lines appear in the message.
        var errorType = DeviceErrorType.InvalidRadioState
        sb.appendLine("Unable to scan for WIFI networks")
        if (!isLocationEnabled) {
            errorType = DeviceErrorType.DeviceError
            sb.appendLine("Location is disabled, but must be enabled")
        }
        if (!isWifiEnabled) {
            sb.appendLine("WIFI is disabled, but must be enabled")
        }
        if (!hasAccessWifiState) {
            errorType = DeviceErrorType.InadequatePermissions
            sb.appendLine("Missing permission to access WIFI state")
        }
        if (!hasChangeWifiState) {
            errorType = DeviceErrorType.InadequatePermissions
            sb.appendLine("Missing permission to change WIFI state")
        }
        if (!hasAccessFineLocation) {
            errorType = DeviceErrorType.InadequatePermissions
            sb.appendLine("Missing permission to access fine location")
        }
        if (!hasAccessCoarseLocation) {
            errorType = DeviceErrorType.InadequatePermissions
            sb.appendLine("Missing permission to access coarse location")
        }
        Log.w(TAG, "Unable to scan for WIFI networks: $sb")
        // Reuses the same status key as successful scans, so clearNotification can later act on this
        // failure entry.
        notificationProvider.postNotification(
            /* notificationId = */ NOTIFY_CONNECTION_STATUS_KEY,
            /* title = */ "UAS Scan Failure",
            /* message = */ sb.toString()
        )
        // Runs from inside scanJob itself through ScanStarter.emit, so the cancellation takes
        // effect at the tick flow's next delay and ends the collection.
        scanJob?.cancel()
        onUnexpectedDisconnect(errorType)
    }

    inner class WifiScanReceiver : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            if (intent.action == SCAN_RESULTS_AVAILABLE_ACTION) {
                // A SecurityException becomes an empty list, so the loop below does nothing and
                // the scan is silently skipped.
                val scanResults = try {
                    wifiManager.scanResults
                } catch (e: SecurityException) {
                    Log.e(TAG, "Missing necessary permissions to access wifi data", e)
                    emptyList<ScanResult>()
                }
                Log.v(TAG, "Got ${scanResults.size} scan results")
                scanResults.forEach { result ->
                    Log.v(TAG, "Checking scan result for SSID: ${result.SSID}")
                    runBlocking {
                        result.parseScanResult()
                    }
                }
            }
        }

        private fun ScanResult.parseScanResult() {
            // Only information elements with id 221 are examined. Their payload must exceed three
            // bytes and start with the three-byte prefix compared below before it is handed to
            // BeaconParser.
            informationElements.forEach { element ->
                // Vendor specific tag ID
                if (element.id == 221) {
                    // More than three bytes remaining ensures that indexes 0 to 2 exist and that
                    // at least one byte follows the prefix.
                    if (element.getBytes().remaining() > 3) {
                        // check vendor OID
                        if ( element.bytes[0] == 0xFA.toByte() &&
                            element.bytes[1] == 0x0B.toByte() &&
                            element.bytes[2] == 0xBC.toByte() ) {

                            // frequency is in MHz. For example, 2437 falls in 2412..2484 and is
                            // labelled 2.4 GHz, while 5180, or any other value outside that range,
                            // is labelled 5 GHz.
                            val transmission = if (frequency in 2412..2484) {
                                TransmissionMethod.WiFiBeacon24Ghz
                            } else {
                                TransmissionMethod.WiFiBeacon5Ghz
                            }
                            // level is the signal strength of this scan result and travels with
                            // the parsed messages. An empty result skips building a bundle.
                            val messages = BeaconParser.parse(element.getBytes(), level, transmission)
                            if (messages.isNotEmpty()) {
                                // From API 33 the SSID comes from the raw wifiSsid bytes decoded
                                // as text, and is empty when wifiSsid is null. Older releases use
                                // the deprecated SSID string.
                                val ssid = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    wifiSsid?.bytes?.decodeToString() ?: ""
                                } else {
                                    @Suppress("DEPRECATION") val ssid = this.SSID
                                    ssid
                                }
                                Log.d(TAG, "Emitting ${messages.size} messages for network $ssid")
                                // BSSID serves both as the bundle's network identifier and as the
                                // first toUas argument. A null result is logged and dropped.
                                val item = MessageBundle(BSSID, ssid, messages).toUas(
                                    BSSID,
                                    "Internal WiFi Scanner"
                                )
                                if (item != null) {
                                    Log.d(TAG, "Dispatching Item")
                                    notifyTelemetry(item)
                                } else {
                                    Log.d(TAG, "Unable to convert to UAS item")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun startScanning() {
        scanJob?.cancel()
        scanJob = scope.launch {
            Log.d(TAG, "Starting Scan")
            // The launched coroutine's own scope is passed in, so ScanStarter can stop issuing
            // scans once this job is cancelled.
            scanTicks.collect ( ScanStarter (this, this@WifiScanner))
        }
    }

    override fun dispose() {
        scanJob?.cancel()
    }

    /**
     * Scanning starts before the descriptor is returned. Each call builds a fresh DeviceInfo
     * through the companion getter.
     */
    override fun createConnection(): DeviceInfo {
        Log.d(TAG, "Connecting")
        startScanning()
        return descriptor
    }

    /**
     * Only the scan job is cancelled here, so the broadcast receiver registered in init keeps
     * running.
     */
    override fun releaseConnection() {
        Log.d(TAG, "Disconnecting")
        dispose()
    }

    // Starts a WiFi scan on every tick while the launching scope is still active
    private class ScanStarter(private val scope: CoroutineScope, private val scanner: WifiScanner): FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            // Guards against starting a scan after cancellation when a tick is emitted before the
            // next delay observes it.
            if (!scope.isActive) {
                Log.d(TAG, "Scan job has been cancelled, aborting scan")
                return
            }
            // On success, any failure notification posted under the shared key by an earlier
            // refused start is removed.
            val scanStarted = scanner.wifiManager.startScan()
            if (scanStarted) {
                Log.v(TAG, "WIFI scan initiated")
                scanner.notificationProvider.clearNotification(NOTIFY_CONNECTION_STATUS_KEY)
            } else {
                Log.w(TAG, "WIFI scan failed to start")
                // A false return from startScan() ends scanning and reports a disconnect when a
                // setting or permission is missing.
                scanner.reportScanFailure()
            }
        }

    }

    companion object {
        /**
         * A getter, not a stored value, so every access constructs a new DeviceInfo. Its id and
         * name repeat the values passed to DiscoveredDevice.
         */
        val descriptor: DeviceInfo
            get() = DeviceInfo(
                "internal-e6f0935a-ebf7-4fe6-9a53-f210cea88b53",
                "Internal WiFi Scanner",
                "Internal WiFi Scanner",
                "1.0.0",
                "",
                "",
                false
            )
    }
}
