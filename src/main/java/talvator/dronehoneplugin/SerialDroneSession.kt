/*
 * Connects a USB serial port as a discovered device and streams its JSON lines as telemetry.
 * createConnection opens the port if the reader is not connected, then starts a coroutine on the
 * IO dispatcher. That coroutine waits for each line, parses it into DetectedUas and calls
 * notifyTelemetry, and reports an unexpected disconnect once the reader stops being connected.
 * releaseConnection and dispose cancel the loop and close the connection and the reader.
 */
package talvator.dronehoneplugin

import android.hardware.usb.UsbDeviceConnection
import android.util.Log
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SerialDroneSession(
    private val usbDeviceConnection: UsbDeviceConnection,
    private val port: SerialPort,
    id: String,
    name: String,
    private val info: DeviceInfo,
    private var payloadParser: JsonLineReader
) : DiscoveredDevice(id, name, info, true, false) {
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Holds the running read loop so that a new loop can cancel the previous one first, keeping a
     * single reader consumer.
     */
    private var readJob: Job? = null

    private fun reconnect() {

        // An already-connected reader is kept as it is, but the read loop below is still
        // restarted.
        if (payloadParser.isConnected()) {
            Log.d("DH-UsbDevice", "No need to re-establish connection that is already open")
        } else {
            try {
                port.open(usbDeviceConnection)
            } catch (ioex: IOException) {
                Log.e("DH-UsbDevice", "Error opening USB serial port", ioex)
                // Converts the IOException into a ConnectionException of type DeviceError, which
                // propagates out of createConnection.
                throw ConnectionException("Error opening USB serial port", DeviceErrorType.DeviceError)
            }
            payloadParser = JsonLineReader(port)
        }

        startReadLoop()
    }

    private fun startReadLoop() {
        fun signalDisconnect() {
            Log.w("DH-UsbDevice", "USB connection closed")
            onUnexpectedDisconnect(DeviceErrorType.DeviceNotFound)
        }

        readJob?.cancel()

        readJob = scope.launch {
            // Each wait is limited to 3500. A null payload is skipped, and the loop then rechecks
            // cancellation and the connection.
            while (isActive && payloadParser.isConnected()) {
                val rawPayload = payloadParser.awaitMessage(3500)

                if (rawPayload != null) {
                    // Payloads that do not parse yield null and are dropped.
                    val uas = DetectedUas.fromJson(info.name, rawPayload)

                    if (uas != null) {
                        notifyTelemetry(uas)
                    }
                }
            }

            // A cancelled job (from dispose or a restart) skips this, so only loss of the
            // connection reports DeviceNotFound.
            if (isActive) {
                signalDisconnect()
            }
        }
    }

    override fun dispose() {
        try {
            Log.d("DH-UsbDevice", "Disposing USB device")

            // The loop is cancelled before the connection and reader are closed. Any exception is
            // logged and not rethrown.
            readJob?.cancel()
            usbDeviceConnection.close()
            payloadParser.dispose()
        } catch (ex: Exception) {
            Log.e("DH-UsbDevice", "Error disposing USB device", ex)
        }
    }

    override fun createConnection(): DeviceInfo {
        Log.d("DH-UsbDevice", "Connecting to USB device")
        reconnect()
        // Returns the info given at construction; nothing is read back from the device.
        return info
    }

    override fun releaseConnection() {
        dispose()
    }
}
