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

    var statusCode: UInt? = null
        private set
    var errorState: DeviceErrorType? = null
        private set
    var connection: DeviceInfo? = connection
        private set

    @Volatile
    private var connecting: Boolean = false
    @Volatile
    private var connected: Boolean = false
    private var connectJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.IO)

    private val telemetryListeners = CopyOnWriteArrayList<ScanCallback2>()
    private val errorListeners = CopyOnWriteArrayList<DeviceErrorListener>()
    private val statusListeners = CopyOnWriteArrayList<DeviceRssiListener>()
    private val connectionListeners = CopyOnWriteArrayList<DeviceEventListener2>()

    protected abstract fun createConnection(): DeviceInfo
    protected abstract fun releaseConnection()

    /**
     * Adds a status listener
     */
    fun addStatusListener(listener: DeviceRssiListener) {
        statusListeners.add(listener)
    }

    /**
     * Removes a status listener
     */
    fun removeStatusListener(listener: DeviceRssiListener) {
        statusListeners.remove(listener)
    }

    /**
     * A negative value wraps to a large unsigned statusCode, while listeners get the original
     * signed value.
     */
    protected fun setStatusCode(statusCode: Int) {
        this.statusCode = statusCode.toUInt()
        statusListeners.forEach { it.onRssiUpdate(this, statusCode) }
    }

    fun addErrorListener(listener: DeviceErrorListener) {
        errorListeners.add(listener)
    }

    fun removeErrorListener(listener: DeviceErrorListener) {
        errorListeners.remove(listener)
    }

    fun addConnectionListener(listener: DeviceEventListener2) {
        connectionListeners.add(listener)
    }

    fun removeConnectionListener(listener: DeviceEventListener2) {
        connectionListeners.remove(listener)
    }

    fun addTelemetryListener(listener: ScanCallback2) {
        telemetryListeners.add(listener)
    }

    fun removeTelemetryListener(listener: ScanCallback2) {
        telemetryListeners.remove(listener)
    }

    @Synchronized
    fun connect() {
        // A second call while connecting or connected is a no-op, so listeners see one connecting
        // notification per attempt.
        if (connected || connecting) return
        connecting = true
        dispatchConnectionChanged(true)

        // Any earlier connect job is cancelled so two loops never race to set the connection.
        connectJob?.cancel()
        connectJob = scope.launch {
            setConnection(null)
            // With auto-connect there are three retries; only the last attempt reports a failure
            val maxFails = if (autoConnect) 3 else 0
            // The range is inclusive, so auto-connect makes four attempts (0..3) and otherwise
            // one; only the final attempt dispatches an error.
            for (i in 0..maxFails) {
                val connection = tryConnect(i == maxFails)
                // Stops quietly when the job was cancelled, leaving state to whoever cancelled it.
                if (!isActive) return@launch
                if (connection != null) {
                    setConnection(connection)
                    break
                }
                Log.d("DH-DiscoveredDevice", "Failed to connect on ${i + 1} attempt, retrying in 150ms")
                delay(150)
            }
            // Reads the property that setConnection wrote; after total failure it stays null and
            // tryConnect has already reset the flags.
            val connection = connection
            if (connection != null) {
                connected = true
                connecting = false
                dispatchConnectionChanged(false)
                connectionListeners.forEach { it.onDeviceStatus(this@DiscoveredDevice, connection) }
                // A prior error is cleared and listeners receive null so they can drop the error
                // display.
                if (errorState != null) {
                    errorState = null
                    errorListeners.forEach { it.onDeviceError(this@DiscoveredDevice, null) }
                }
            }
        }
    }

    fun disconnect() {
        // Disconnecting while a connect is still running does nothing; the connect job is not
        // cancelled.
        if (!connected) return
        scope.launch {
            releaseConnection()
            // The flag clears only after releaseConnection returns, so isConnected stays true
            // during release.
            connected = false
            connectionListeners.forEach { it.onDeviceConnected(this@DiscoveredDevice) }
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

    protected fun notifyTelemetry(uas: DetectedUas) {
        telemetryListeners.forEach { it.augmentUas(this, uas) }
    }

    protected fun onUnexpectedDisconnect(errorState: DeviceErrorType) {
        connected = false
        connectionListeners.forEach { it.onDeviceConnected(this@DiscoveredDevice) }
        errorListeners.forEach { it.onDeviceError(this, errorState) }
        Log.w("DH-DiscoveredDevice", "Attempting to reconnect after unexpected disconnection")
        // Reconnects immediately; connected was cleared first so connect's guard lets it through.
        connect()
    }

    /**
     * Only ConnectionException is caught; other exceptions propagate out of the connect job.
     */
    private fun tryConnect(dispatchError: Boolean = false): DeviceInfo? {
        return try {
            createConnection()
        } catch (e: ConnectionException) {
            if (dispatchError) {
                connecting = false
                connected = false
                errorState = e.errorState
                dispatchConnectionChanged(false)
                connectionListeners.forEach {
                    it.onDeviceConnected(this)
                    it.onDeviceFailed(this, e.errorState)
                }
            }
            null
        }
    }

    private fun dispatchConnectionChanged(connecting: Boolean) {
        connectionListeners.forEach { it.onDeviceFlagChanged(this@DiscoveredDevice, connecting) }
    }

    protected fun setConnection(connection: DeviceInfo?) {
        this.connection = connection
    }
}
