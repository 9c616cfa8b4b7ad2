/*
 * Scans for Bluetooth LE advertisements with service data under one fixed UUID, parses each into
 * messages, and forwards the devices seen as telemetry every half second. The scan callback merges
 * each result into devicesByAddress under lock, and a coroutine driven by tickFlow drains that
 * map, converts entries with toUas and calls notifyTelemetry. filteredResults keeps each address's
 * merged message set across ticks, so message types seen earlier stay attached to the device.
 * createConnection starts scanning through resume; releaseConnection, also run by dispose and at
 * the start of resume, cancels the job, stops the scan and clears both maps.
 */
package talvator.dronehoneplugin

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid

import com.galdetix.coremap.log.Log

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BluetoothScannerPlugin(
    private val bluetoothManager: BluetoothManager,
    private val notificationProvider: ConnectionListener,
    private val permissionProvider: PermissionProvider
) : DiscoveredDevice(
    "internal-e6f0935a-acd4-5af3-0f52-b326abc99a21",
    "Internal Bluetooth Scanner",
    createDescriptor(),
    false,
    false
) {
    /**
     * Set by resume and cancelled in releaseConnection; cancelling it is the only thing that ends
     * collection of the endless tickFlow.
     */
    private var scanJob: Job? = null
    private var scanCallback: LeScanCallback? = null
    /**
     * Cold flow that emits forever every 500 ms; delay is cancellable, so cancelling the
     * collecting job stops it.
     */
    private val tickFlow: Flow<Unit> = flow {
        while (true) {
            emit(Unit)
            delay(500)
        }
    }
    /**
     * Guards devicesByAddress and filteredResults, which both the scan callback and the IO
     * coroutine touch.
     */
    private val lock = Any()
    /**
     * Per-tick buffer keyed by device address; a later result for the same address overwrites the
     * earlier one, so each device is sent at most once per tick.
     */
    private val devicesByAddress = mutableMapOf<String, MessageBundle>()
    private val scannerScope = CoroutineScope(Dispatchers.IO)
    /**
     * Not cleared per tick, only in releaseConnection, so a later advertisement carrying one
     * message type still yields the device's full set.
     */
    private val filteredResults = mutableMapOf<String, List<Message>>()

    companion object {
        fun createDescriptor() = DeviceInfo("internal-e6f0935a-acd4-5af3-0f52-b326abc99a21",
            "Internal Bluetooth Scanner",
            "Internal Bluetooth Scanner",
            "1.0.0",
            "", "", false
        )
    }


    @SuppressLint("MissingPermission")
    private fun startLeScan(): Boolean {
        // A missing permission throws, while a disabled adapter only returns false, which
        // createConnection turns into its own ConnectionException.
        if (!permissionProvider.hasPermission(Manifest.permission.BLUETOOTH_SCAN)) {
            notificationProvider.postNotification(56479, "Bluetooth Scanner", "Bluetooth scanning requires location permission")
            throw ConnectionException("Bluetooth scanning requires location permission", DeviceErrorType.InadequatePermissions)
        }

        if (!bluetoothManager.adapter.isEnabled) {
            Log.w("DH-BluetoothScanner", "Bluetooth is not enabled")
            return false
        }

        Log.d("DH-BluetoothScanner", "Starting Bluetooth scan")

        val bluetoothScanner = bluetoothManager.adapter.bluetoothLeScanner
        val serviceUuid = UUID.fromString("0000fffa-0000-1000-8000-00805f9b34fb")
        // Matches only advertisements whose service data for this UUID starts with the single byte
        // 0xD.
        val filter = ScanFilter.Builder()
            .setServiceData(ParcelUuid(serviceUuid), byteArrayOf(0xD))
            .build()

        // Non-legacy mode on all supported PHYs lets extended advertisements be reported as well
        // as legacy ones.
        val settings = ScanSettings.Builder()
            .setLegacy(false)
            .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()

        val discoveryCallback = LeScanCallback()
        // Stored before startScan so releaseConnection can pass the same instance to stopScan.
        scanCallback = discoveryCallback
        bluetoothScanner.startScan(listOf(filter), settings, discoveryCallback)

        return true
    }

    @SuppressLint("MissingPermission")
    private fun resume() : Boolean {
        // Stops any earlier job and scan first, so calling resume twice never leaves two scans or
        // two tick loops running.
        releaseConnection()

        val started = startLeScan()

        if (started) {
            scanJob = scannerScope.launch {
                // Every tick, dispatch the devices collected since the last one
                tickFlow.collect {
                    if (isActive) {
                        synchronized(lock) {
                            // Entries for which toUas returns null are skipped rather than
                            // dispatched.
                            val toSend = devicesByAddress.values.mapNotNull { it.toUas(it.id, "Internal Bluetooth Scanner") }
                            toSend.forEach {
                                Log.d("DH-BluetoothScanner", "Dispatching UAS")
                                notifyTelemetry(it)
                            }
                            // Clearing after dispatch means a device that stops advertising is no
                            // longer sent on later ticks.
                            devicesByAddress.clear()
                        }
                    }

                    // Checked on every tick, so turning Bluetooth off is noticed within about 500
                    // ms and reported as InvalidRadioState.
                    if (!bluetoothManager.adapter.isEnabled) {
                        onUnexpectedDisconnect(DeviceErrorType.InvalidRadioState)
                        disconnect()
                    }
                }
            }
        }

        return started
    }

    override fun dispose() {
        releaseConnection()
    }

    override fun createConnection(): DeviceInfo {
        if (!resume()) {
            throw ConnectionException("Bluetooth failed to start scanning", DeviceErrorType.InvalidRadioState)
        }

        return createDescriptor()
    }

    @SuppressLint("MissingPermission")
    override fun releaseConnection() {
        scanJob?.cancel()
        scanJob = null

        // Safe calls keep the release from throwing when the adapter or scanner is unavailable.
        scanCallback?.let { bluetoothManager.adapter?.bluetoothLeScanner?.stopScan(it) }
        scanCallback = null

        synchronized(lock) {
            filteredResults.clear()
            devicesByAddress.clear()
        }
    }

    inner class LeScanCallback : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            Log.e("DH-BluetoothScanner", "Scan failed with error code: $errorCode")
        }

        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            if (result == null) return

            Log.d("DH-BluetoothScanner", "Found bluetooth device: ${result.device.name ?: result.device.address}")

            val messages = Message.parseScanResult(result, result.rssi)
            val address = result.device.address!!
            val name = result.device.name ?: ""
            val device = MessageBundle(address, name, messages)

            // Merging reads and writes filteredResults, which releaseConnection clears, so it
            // runs under the same lock as the map write.
            synchronized(lock) {
                devicesByAddress[address] = mergeDevice(address, device)
            }
        }

        /**
         * Example: stored [System, BasicId] plus new [Kinematics, BasicId2] gives [Kinematics,
         * BasicId2, System, BasicId], which reduces to [Kinematics, BasicId2, System] with flags
         * 0x0B. Must be called while holding lock, since it reads and writes filteredResults.
         */
        private fun mergeDevice(address: String, currentDevice: MessageBundle): MessageBundle {
            // The first argument to MessageBundle is the address, so currentDevice.id is
            // expected to match the address key used when storing filteredResults below; fresh
            // messages come first, so a new message of a type replaces the stored one.
            val allMessages = currentDevice.messages + filteredResults.getOrDefault(currentDevice.id, emptyList())

            // One bit per message type; only the first message of each type is kept
            var existingMessages: UByte = 0u
            val newMessages = mutableListOf<Message>()

            allMessages.forEach {
                // The when is used as an expression, so it must cover every Message subtype; a new
                // subtype needs its own unused bit, and a UByte has room for two more.
                val messageFlag: UByte = when (it) {
                    is Message.SystemMessage -> 0x1u
                    is Message.BasicIdMessage -> 0x2u
                    is Message.SelfIdMessage -> 0x4u
                    is Message.KinematicsMessage -> 0x8u
                    is Message.OperatorIdMessage -> 0x10u
                    is Message.AuthenticationMessage -> 0x20u
                }

                if ((existingMessages and messageFlag) == 0.toUByte()) {
                    newMessages.add(it)
                    existingMessages = existingMessages or messageFlag
                }
            }

            filteredResults[address] = newMessages
            return MessageBundle(address, currentDevice.name, newMessages)
        }
    }
}
