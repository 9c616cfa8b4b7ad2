/*
 * Connects to a Bluetooth device over an RFCOMM socket and reads newline-separated JSON from it,
 * turning each line into device info, UAS telemetry or a battery level. createConnection bonds if
 * needed, opens the socket, starts readLoop on an IO coroutine, then blocks until a device-info
 * line arrives or 3.5 seconds pass. After device info arrives, a watchdog coroutine disconnects
 * when no JSON line has arrived for more than 5000 ms. The closed flag is shared by dispose, the
 * read loop and the watchdog: a loop that ends while closed is false reports
 * onUnexpectedDisconnect, while dispose and the watchdog set it first so the loop ends silently.
 */
package talvator.dronehoneplugin

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.galdetix.coremap.log.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Instances come only from the FACTORY methods; a SecurityException during bonding becomes an
 * InadequatePermissions ConnectionException.
 */
@SuppressLint("MissingPermission")
class BluetoothDeviceScanner private constructor(
    id: String,
    name: String,
    private val device: BluetoothDevice?,
) : DiscoveredDevice(id, name, null) {

    private val scope = CoroutineScope(Dispatchers.IO)
    private var readJob: Job? = null
    /**
     * Wall-clock milliseconds of the last JSON line; written by the read loop and read by the
     * watchdog on another coroutine.
     */
    private var lastDataTime: Long = 0
    private var watchdogJob: Job? = null

    private var reader: BufferedReader? = null
    private var socket: BluetoothSocket? = null
    /**
     * Null until the first line that parses as device info; createConnection polls it, and
     * readLoop uses it to switch from the handshake phase to the data phase.
     */
    private var deviceInfo: DeviceInfo? = null

    private var closed = false

    /**
     * Cancelling the jobs alone does not unblock a readLine in progress, so the socket must also
     * be closed.
     */
    override fun dispose() {
        closed = true

        readJob?.cancel()
        watchdogJob?.cancel()

        try {
            // The socket is closed first: that ends a read blocked in the reader, which holds the
            // reader's lock that close() needs.
            socket?.close()
            reader?.close()
        } catch (_: IOException) {}
    }

    /**
     * batteryLevel is read as a fraction and clamped: 0.873 gives 87.3 and then 87, 1.2 gives 100.
     * Returns false when doubleOrNull yields null.
     */
    private fun handleBatteryUpdate(
        json: JSONObject
    ): Boolean {
        val levelRaw = JsonValues.doubleOrNull(json, "batteryLevel") ?: return false
        val percent = (levelRaw * 100.0).coerceIn(0.0, 100.0)
        setBatteryLevel(percent.roundToInt())
        return true
    }


    private fun handleDeviceInfo(
        json: JSONObject,
    ): Boolean {
        // On a null result the method returns before assigning, so deviceInfo keeps its previous
        // value.
        deviceInfo = DeviceInfo.create(id, name, json) ?: return false
        return true
    }

    private fun dispatchUas(
        json: JSONObject,
    ): Boolean {
        val uas = DetectedUas.fromJson(name, json) ?: return false
        Log.d("DH-BluetoothDeviceScanner", "Dispatching UAS")
        notifyTelemetry(uas)
        return true
    }

    /**
     * Runs until closed, a read error or the end of the stream.
     */
    private fun readLoop(reader: BufferedReader) {
        var line: String?

        while (!closed) {
            try {
                // readLine returns null at end of stream, which ends the loop at the null check
                // below.
                line = reader.readLine()
            } catch (e: Exception) {
                Log.e("DH-BluetoothDeviceScanner", "Error reading from device", e)
                break
            }
            // Checked again after the blocking read so that a line arriving during dispose is not
            // processed.
            if (closed) break
            // Lines that are not JSON are skipped before lastDataTime is updated, so they do not
            // keep the watchdog satisfied.
            val jsonObject = (line ?: break).toJsonObjectOrNull() ?: continue

            if (deviceInfo == null) {
                Log.d("DH-BluetoothDeviceScanner", "Waiting for device info")
                // If this returns false, we need to wait for the next line
                if (handleDeviceInfo(jsonObject)) {
                    Log.d("DH-BluetoothDeviceScanner", "Device info received")
                    // Reset before the watchdog starts; otherwise its first check would compare
                    // against 0 and disconnect at once.
                    lastDataTime = System.currentTimeMillis()
                    startWatchdog()
                }
            } else if (!dispatchUas(jsonObject)) {
                Log.d("DH-BluetoothDeviceScanner", "Processing Battery Update")
                Log.d("DH-BluetoothDeviceScanner", "Data: $line")
                handleBatteryUpdate(jsonObject)
            }
            lastDataTime = System.currentTimeMillis()
        }
        // Only a read error or end of stream reaches here with closed false, so only these report
        // a disconnect.
        if (!closed) {
            dispose()
            onUnexpectedDisconnect(DeviceErrorType.DeviceError)
        }
    }

    /**
     * createBond only starts pairing and returns without waiting for it, so the connection attempt
     * continues while bonding may still be in progress.
     */
    private fun bondDevice(device: BluetoothDevice) {
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            Log.d("DH-BluetoothDeviceScanner", "Device already bonded")
            return
        }
        try {
            Log.d("DH-BluetoothDeviceScanner", "Attempting to bond to device")
            if (!device.createBond()) {
                Log.e("DH-BluetoothDeviceScanner", "Failed to bond device")
                throw ConnectionException("Failed to bond device", DeviceErrorType.DeviceError)
            }
        } catch (e: SecurityException) {
            Log.e("DH-BluetoothDeviceScanner", "Security exception", e)
            throw ConnectionException("Invalid permissions", DeviceErrorType.InadequatePermissions)
        }
        Log.d("DH-BluetoothDeviceScanner", "Device not bonded, trying to bond now")
    }

    /**
     * The check runs every 5000 ms, so silence is caught between just over 5000 and about 10000
     * ms: with the last line at t=0, the check at 4999 passes and the one near 9999 fires.
     */
    private fun startWatchdog() {
        Log.d("DH-BluetoothDeviceScanner", "Starting watchdog timer")
        // Cancels any earlier watchdog so that only one runs.
        watchdogJob?.cancel()
        watchdogJob = scope.launch {
            while (isActive) {
                if (System.currentTimeMillis() - lastDataTime > 5000) {
                    Log.w("DH-BluetoothDeviceScanner", "No data received in 5000 ms, disconnecting")
                    // Marked closed first, so the read loop ending on the closed socket reports nothing.
                    closed = true
                    readJob?.cancel()
                    try {
                        socket?.close()
                    } catch (_: IOException) {}
                    onUnexpectedDisconnect(DeviceErrorType.DeviceError)
                    return@launch
                }
                delay(5000)
            }
        }
    }

    /**
     * Blocks the calling thread in connect and Thread.sleep, so it must run off the main thread.
     * It throws ConnectionException with DeviceNotFound, InadequatePermissions or DeviceError.
     */
    override fun createConnection(): DeviceInfo {

        val device = this.device ?: throw ConnectionException("No device", DeviceErrorType.DeviceNotFound)

        // Attempt to bond the device
        bondDevice(device)

        // Create Bluetooth socket
        val btReader = try {
            Log.d("DH-BluetoothDeviceScanner", "Attempting to create socket")

            // Create the socket
            val btSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
            // Stored before connect so the catch block and dispose can close a socket whose
            // connect fails or hangs.
            socket = btSocket
            btSocket.connect() // blocking

            val inputStream = btSocket.inputStream
            BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
        } catch (e: IOException) {
            Log.e("DH-BluetoothDeviceScanner", "Failed to create socket", e)
            // runCatching keeps a failing close from replacing the ConnectionException.
            runCatching { socket?.close() }
            throw ConnectionException("Failed to connect", DeviceErrorType.DeviceError)
        }

        Log.d("DH-BluetoothDeviceScanner", "Socket created")

        // Figure out what device we're talking to based on the first packet
        reader = btReader
        readJob = scope.launch {
            // Reset inside the job so a scanner that was disposed can read again after a new
            // connection.
            closed = false
            readLoop(btReader)
        }

        // Wait for up to 3.5 seconds for the device info
        val startTime = System.currentTimeMillis()
        // Sleeps 1750 ms per step, so checks happen near 0, 1750 and 3500 ms; device info arriving
        // at 1800 ms is seen only at the 3500 ms check.
        while (deviceInfo == null) {
            if (System.currentTimeMillis() - startTime >= 3.5 * 1000) {
                break
            }
            Thread.sleep((3.5 * 500).toLong())
        }

        // If we didn't get device info, we failed to connect
        if (deviceInfo == null) {
            // Stops the read loop without reporting an unexpected disconnect, and closes the
            // socket and reader.
            dispose()
            throw ConnectionException("Failed to read device info within 3500 ms", DeviceErrorType.DeviceError)
        }

        return deviceInfo!!
    }

    /**
     * Goes through dispose, so a requested release never triggers onUnexpectedDisconnect.
     */
    override fun releaseConnection() {
        dispose()
    }

    companion object FACTORY {
        /**
         * Takes the id and name from the device's address and name.
         */
        fun create(device: BluetoothDevice): BluetoothDeviceScanner {
            val address = device.address
            val name = device.name
            return BluetoothDeviceScanner(address, name, device)
        }
        /**
         * Rebuilds a scanner from saved DeviceInfo; with a null device, createConnection throws
         * DeviceNotFound.
         */
        fun create(info: DeviceInfo, device: BluetoothDevice?): BluetoothDeviceScanner {
            return BluetoothDeviceScanner(info.id, info.name, device)
        }
    }
}
