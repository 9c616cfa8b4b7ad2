package talvator.dronehoneplugin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galdetix.coremap.log.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Coordinates device scanners
 */
class ScannerManager private constructor(
    private val repository: DeviceRepository,
    private val deviceFinders: Collection<DeviceFinder>
) : DeviceEventListener, TelemetryListener, DeviceConnectionListener, Connectable {
    private val scope = CoroutineScope(Dispatchers.IO)
    private val mutex = Mutex()
    private val scanning = MutableLiveData(false)
    private val foundDevices = MutableLiveData(emptyList<DiscoveredDevice>())
    private val knownDevices = MutableLiveData(emptyList<DiscoveredDevice>())
    private val callbacks = CopyOnWriteArrayList<TelemetryListener>()
    private var scanJob: Job? = null
    // postValue reaches value later, on the main thread, so changes made under the mutex build
    // on the list last posted.
    private val posted = ConcurrentHashMap<MutableLiveData<List<DiscoveredDevice>>, List<DiscoveredDevice>>()

    private fun MutableLiveData<List<DiscoveredDevice>>.latest() = posted[this] ?: value

    private fun MutableLiveData<List<DiscoveredDevice>>.post(devices: List<DiscoveredDevice>) {
        posted[this] = devices
        postValue(devices)
    }

    fun addCallback(callback: TelemetryListener) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    override fun addKnownDevice(device: DiscoveredDevice) {
        scope.launch {
            mutex.withLock {
                // This checks only knownDevices, so a device already in foundDevices still gets
                // the listener registered a second time here.
                if (knownDevices.latest()?.any { it.id == device.id } == true) {
                    Log.d(TAG, "Device already known, ignoring")
                } else {
                    // Add a temporary listener so we can promote the device when it connects,
                    // or remove it from the known device list when it disconnects
                    device.addConnectionListener(this@ScannerManager)
                }
            }
            // This runs outside the mutex, so an already connected device is promoted at once
            // instead of waiting for a connection event.
            device.connection?.let {
                onDeviceConnected(device, it)
            }
        }
    }

    override fun dispose() {
        Log.d(TAG, "Disposing scanner manager")
        scanJob?.cancel()
        foundDevices.latest()?.forEach { it.dispose() }
        knownDevices.latest()?.forEach { it.dispose() }
        deviceFinders.forEach { it.stop() }
        instance = null
    }

    override fun onDeviceDisconnected(discoveredDevice: DiscoveredDevice) {
        // A connection that is not reconnectable drops the device from knownDevices and the
        // repository, and disconnects and disposes it.
        if (!discoveredDevice.isReconnectable()) removeKnownDevice(discoveredDevice.id)
    }

    override fun onDeviceFailedToConnect(discoveredDevice: DiscoveredDevice, errorState: DeviceErrorType) {}

    override fun onIsDeviceConnectingChanged(discoveredDevice: DiscoveredDevice, isConnecting: Boolean) {}

    override fun onDeviceFound(device: DiscoveredDevice) {
        scope.launch {
            mutex.withLock {
                Log.d(TAG, "Device found: ${device.name} (${device.id})")
                // Ignore if previously known working device
                if (knownDevices.latest()?.any { it.id == device.id } == true) {
                    Log.d(TAG, "Device already known, ignoring")
                } else if (foundDevices.latest()?.any { it.id == device.id } == true) {
                    Log.d(TAG, "Device already found, ignoring")
                } else {
                    // Add a temporary listener so we can promote the device when it connects,
                    // or remove it from the found device list when it disconnects
                    device.addConnectionListener(this@ScannerManager)
                    val currentDevices = foundDevices.latest()?.toMutableList() ?: mutableListOf()
                    currentDevices.add(device)
                    foundDevices.post(currentDevices)
                }
            }

            // This also runs for ignored duplicates, so a connected duplicate re-registers its
            // telemetry listener and goes through promotion again.
            device.connection?.let {
                Log.d(TAG, "Device already connected, promoting to known devices")
                onDeviceConnected(device, it)
            }
        }
    }

    override fun augmentUas(scanner: DiscoveredDevice, uas: DetectedUas) {
        callbacks.forEach { it.augmentUas(scanner, uas) }
    }

    override fun onDeviceConnected(discoveredDevice: DiscoveredDevice, deviceInfo: DeviceInfo) {
        Log.d(TAG, "Device connected: ${discoveredDevice.name} (${discoveredDevice.id})")
        discoveredDevice.addTelemetryListener(this)

        // Promote the device from new to known
        scope.launch {
            // The manager's mutex, so promotions exclude each other and the sections in
            // addKnownDevice and onDeviceFound.
            mutex.withLock {
                // Returns early only when the device is in knownDevices and absent from
                // foundDevices. A device that is in both still goes through promotion and is
                // appended to knownDevices again.
                if (foundDevices.latest()?.any { it.id == discoveredDevice.id } != true
                    && knownDevices.latest()?.any { it.id == discoveredDevice.id } == true
                ) {
                    Log.d(
                        TAG,
                        "Device connected, but already a known device, so ignoring",
                    )
                    return@launch
                }
                Log.d(
                    TAG,
                    "Device connected but not previously known, promoting to known devices"
                )
                val currentDevices = foundDevices.latest()?.toMutableList() ?: mutableListOf()
                // remove relies on equals(), while every other list check here compares getId().
                // foundDevices is only reposted when an entry was actually removed.
                if (currentDevices.remove(discoveredDevice)) {
                    foundDevices.post(currentDevices)
                }

                // persist the new device if it is reconnectable
                if (discoveredDevice.isReconnectable()) {
                    repository.saveDevice(ScannerStub(deviceInfo, true))
                }

                val currentKnownDevices = knownDevices.latest()?.toMutableList() ?: mutableListOf()
                currentKnownDevices.add(discoveredDevice)
                knownDevices.post(currentKnownDevices)
            }
        }
    }

    fun removeCallback(callback: TelemetryListener) {
        callbacks.remove(callback)
    }

    fun removeKnownDevice(deviceId: String) {
        Log.d(TAG, "Removing known device: $deviceId")

        scope.launch {
            // Like the block in onDeviceConnected, this holds the manager's mutex. The device
            // is looked up before the stored scanner and list entry are removed, so it can still
            // be disconnected afterwards.
            val removedDevice = mutex.withLock {
                val device = knownDevices.latest()?.find { it.id == deviceId }
                // The stored scanner is removed even when no entry in knownDevices has this id.
                repository.deleteDevice(deviceId)

                // Remove the device from the known devices list
                val currentDevices = knownDevices.latest()?.toMutableList() ?: mutableListOf()
                currentDevices.removeAll { it.id == deviceId }
                knownDevices.post(currentDevices)

                device
            }

            if (removedDevice != null) {
                // Any failure in disconnect or dispose is logged and swallowed, so one faulty
                // device cannot take down the IO scope. If disconnect throws, dispose is skipped.
                try {
                    removedDevice.disconnect()
                    removedDevice.dispose()
                } catch (e: Throwable) {
                    Log.e(TAG, "Error disconnecting device, but ignoring", e)
                }
            }
        }
    }

    fun setAutoConnect(deviceId: String, flag: Boolean) {
        repository.setAutoConnect(deviceId, flag)
    }

    fun startScan(delayMillis: Long? = null): Boolean {
        // This reads the flag on the calling thread, but startScan's coroutine only sets it later
        // through postValue. Two quick calls can therefore both start a scan job.
        if (scanning.value == true) return false

        // A pending delayed scan is cancelled so that only one job ever owns scanJob.
        scanJob?.cancel()
        scanJob = scope.launch {
            delayMillis?.let {
                Log.d(TAG, "Delaying scan for $delayMillis ms")
                delay(delayMillis)
            }

            Log.d(TAG, "Starting scan")
            scanning.postValue(true)
            deviceFinders.forEach {
                // stop if the scanning job has been cancelled
                if (!isActive) return@launch
                it.start()
            }
        }
        return true
    }

    fun stopScan() {
        Log.d(TAG, "Stopping device discovery")
        // The job is cancelled before the finders are stopped, so a delayed scan cannot start
        // discovery again after this call.
        scanJob?.cancel()
        deviceFinders.forEach { it.stop() }
        scanning.postValue(false)
    }

    fun getFoundDevices(): LiveData<List<DiscoveredDevice>> = foundDevices
    fun getKnownDevices(): LiveData<List<DiscoveredDevice>> = knownDevices
    fun getScanning(): LiveData<Boolean> = scanning

    fun isAutoConnect(deviceId: String): Boolean {
        val autoConnectFlag = repository.getAutoConnect(deviceId)
        if (autoConnectFlag == null) {
            Log.w(TAG, "No auto-connect value found for device: $deviceId")
        }
        // A missing flag counts as false.
        return autoConnectFlag == true
    }

    companion object Factory {
        private val TAG = "DH-ScannerManager"

        private var instance: ScannerManager? = null

        fun getInstance(): ScannerManager? {
            return instance
        }

        /**
         * The finders get their listener before any saved scanners are resolved, so discovery
         * events can arrive once discovery starts. The instance is published only at the end.
         */
        fun create(
            repository: DeviceRepository,
            factories: Collection<ViewModelResolver>,
            deviceFinders: List<DeviceFinder>
        ): ScannerManager {
            val scannerManager = ScannerManager(repository, deviceFinders)
            deviceFinders.forEach { it.setListener(scannerManager) }

            val savedScanners = repository.getDevices()

            // Resolve the discovered devices for any scanners we have stored
            val scanners: MutableList<Pair<ScannerStub, DiscoveredDevice>> = mutableListOf()
            Log.d(TAG, "Initializing scanner manager with ${savedScanners.size} scanners")
            savedScanners.forEach { scanner ->
                // The first resolver that returns non-null wins. Saved scanners that no
                // resolver handles are left out of knownDevices but stay in the repository.
                factories.firstNotNullOfOrNull {
                    it.resolve(scanner)
                }?.let {
                    scanners.add(Pair(scanner, it))
                }
            }

            scannerManager.knownDevices.value = scanners.map { it.second }

            // Attach a simple connection listener so we can promote the device when it connects
            scanners.forEach {
                val scanner = it.first
                val device = it.second
                device.addConnectionListener(scannerManager)
                // Auto-connect is skipped for devices that are already connected or connecting, so
                // no duplicate connect is issued.
                if (scanner.autoConnect && !device.isConnected() && !device.isConnecting()) {
                    Log.d(TAG, "Attempting to auto-connect scanner: ${device.connection?.name}")
                    device.connect()
                }
            }

            instance = scannerManager
            return scannerManager
        }
    }
}
