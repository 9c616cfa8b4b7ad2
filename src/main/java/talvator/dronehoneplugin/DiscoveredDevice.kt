/*
 * Tracks a scanned device's connection lifecycle and fans out state changes to listener lists that
 * can be modified while they are being iterated. Subclasses supply createConnection and
 * releaseConnection, and push readings in through setBatteryLevel and notifyTelemetry. connect
 * raises the connecting flag, then a coroutine on the IO dispatcher calls createConnection through
 * tryConnect until an attempt succeeds or attempts run out; on success it marks the device
 * connected and clears any stored error. An unexpected disconnect reports the error and calls
 * connect again, while disconnect releases the connection in the background.
 */
package talvator.dronehoneplugin

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/*
    This class represents a device that was discovered through a scan. It provides functionality for connecting to the
    device and receiving telemetry updates.
 */

abstract class DiscoveredDevice(
    val id: String,
    val name: String,
    connection: DeviceInfo?,
    private val autoConnect: Boolean = true,
    private val reconnectable: Boolean = true
) : Connectable {

    var batteryLevel: UInt? = null
        private set
    var errorState: DeviceErrorType? = null
        private set
    var connection: DeviceInfo? = connection
        private set

    /**
     * Written from the IO coroutine and read from callers' threads, hence volatile; true from
     * connect until success or the final failed attempt.
     */
    @Volatile
    private var connecting: Boolean = false
    @Volatile
    private var connected: Boolean = false
    /**
     * Handle of the running connect coroutine, cancelled by connect before a new one is launched.
     */
    private var connectJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.IO)

    private val telemetryListeners = CopyOnWriteArrayList<TelemetryListener>()
    private val errorListeners = CopyOnWriteArrayList<DeviceErrorListener>()
    private val batteryListeners = CopyOnWriteArrayList<DeviceRssiListener>()
    private val connectionListeners = CopyOnWriteArrayList<DeviceConnectionListener>()

    protected abstract fun createConnection(): DeviceInfo
    protected abstract fun releaseConnection()

    /**
     * Adds a battery listener
     */
    fun addBatteryListener(listener: DeviceRssiListener) {
        batteryListeners.add(listener)
    }

    /**
     * Removes a battery listener
     */
    fun removeBatteryListener(listener: DeviceRssiListener) {
        batteryListeners.remove(listener)
    }

    /**
     * A negative value wraps to a large unsigned batteryLevel, while listeners get the original
     * signed value.
     */
    protected fun setBatteryLevel(batteryLevel: Int) {
        this.batteryLevel = batteryLevel.toUInt()
        batteryListeners.forEach { it.onBatteryLevelChanged(this, batteryLevel) }
    }

    fun addErrorListener(listener: DeviceErrorListener) {
        errorListeners.add(listener)
    }

    fun removeErrorListener(listener: DeviceErrorListener) {
        errorListeners.remove(listener)
    }

    fun addConnectionListener(listener: DeviceConnectionListener) {
        connectionListeners.add(listener)
    }

    fun removeConnectionListener(listener: DeviceConnectionListener) {
        connectionListeners.remove(listener)
    }

    fun addTelemetryListener(listener: TelemetryListener) {
        telemetryListeners.add(listener)
    }

    fun removeTelemetryListener(listener: TelemetryListener) {
        telemetryListeners.remove(listener)
    }

    /**
     * Synchronized so two callers cannot both pass the connected/connecting check; it returns at
     * once while connected or while an attempt is under way.
     */
    @Synchronized
    fun connect() {
        if (connected || connecting) return
        connecting = true
        dispatchConnectingChanged(true)

        connectJob?.cancel()
        connectJob = scope.launch {
            // Clears any stale connection so the check after the loop only sees one from this run.
            setConnection(null)
            // With auto-connect there are three retries; only the last attempt reports a failure
            val maxRetries = if (autoConnect) 3 else 0
            // The range is inclusive: with auto-connect i runs 0..3, four attempts, and only i ==
            // 3 lets tryConnect dispatch errors; without it there is a single attempt, and that
            // attempt reports failure.
            for (i in 0..maxRetries) {
                val connection = tryConnect(i == maxRetries)
                // Stops without notifying anyone if this job was cancelled by a later connect.
                if (!isActive) return@launch
                if (connection != null) {
                    setConnection(connection)
                    break
                }
                Log.d("DH-DiscoveredDevice", "Failed to connect on ${i + 1} attempt, retrying in 150ms")
                // Also runs after the last failed attempt, so a final failure still waits 150 ms
                // before the loop ends.
                delay(150)
            }
            // Local copy so the smart cast holds inside the lambdas; if every attempt failed it is
            // null and nothing more happens, since tryConnect already reported the failure.
            val connection = connection
            if (connection != null) {
                connected = true
                connecting = false
                dispatchConnectingChanged(false)
                connectionListeners.forEach { it.onDeviceConnected(this@DiscoveredDevice, connection) }
                // A success clears an error left by an earlier failure or unexpected disconnect,
                // and error listeners receive null to signal recovery.
                if (errorState != null) {
                    errorState = null
                    errorListeners.forEach { it.onDeviceError(this@DiscoveredDevice, null) }
                }
            }
        }
    }

    /**
     * Does nothing unless connected; release and the disconnected callback run later on the IO
     * scope, so isConnected stays true until releaseConnection returns.
     */
    fun disconnect() {
        if (!connected) return
        scope.launch {
            releaseConnection()
            connected = false
            connectionListeners.forEach { it.onDeviceDisconnected(this@DiscoveredDevice) }
        }
    }

    fun isConnected(): Boolean {
        return connected
    }

    fun isConnecting(): Boolean {
        return connecting
    }

    fun isReconnectable(): Boolean {
        return reconnectable
    }

    /**
     * Each listener receives the same DetectedUas instance through augmentUas, in registration
     * order.
     */
    protected fun notifyTelemetry(uas: DetectedUas) {
        telemetryListeners.forEach { it.augmentUas(this, uas) }
    }

    /**
     * connected must be cleared before calling connect, whose guard would otherwise return without
     * reconnecting.
     */
    protected fun onUnexpectedDisconnect(errorState: DeviceErrorType) {
        connected = false
        connectionListeners.forEach { it.onDeviceDisconnected(this) }
        errorListeners.forEach { it.onDeviceError(this, errorState) }
        Log.w("DH-DiscoveredDevice", "Attempting to reconnect after unexpected disconnection")
        connect()
    }

    /**
     * Returns null on ConnectionException, while other exceptions propagate. Only when
     * dispatchError is true does a failure reset both flags, store the error and send each
     * connection listener a disconnected callback followed by a failed-to-connect callback.
     */
    private fun tryConnect(dispatchError: Boolean = false): DeviceInfo? {
        return try {
            createConnection()
        } catch (e: ConnectionException) {
            if (dispatchError) {
                connecting = false
                connected = false
                errorState = e.errorState
                dispatchConnectingChanged(false)
                connectionListeners.forEach {
                    it.onDeviceDisconnected(this)
                    it.onDeviceFailedToConnect(this, e.errorState)
                }
            }
            null
        }
    }

    private fun dispatchConnectingChanged(connecting: Boolean) {
        connectionListeners.forEach { it.onIsDeviceConnectingChanged(this, connecting) }
    }

    protected fun setConnection(connection: DeviceInfo?) {
        this.connection = connection
    }
}
