/*
 * Watches USB attach, detach and permission broadcasts from construction onwards, and turns
 * recognised serial devices into drone sessions for a listener. The initial scan, each attach and
 * each permission grant launch scanDevices on an IO coroutine. That scan probes serial drivers,
 * asks for permission where it is missing, and hands each opened device's first port to
 * connectPort. connectPort sends an info request and reads JSON lines until one yields a
 * DeviceInfo, then creates and connects a SerialDroneSession unless that id already has one.
 * foundDeviceIds is the state shared between scans and detach handling.
 */
package com.galdetix.android.dronehone.scanner

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import talvator.dronehoneplugin.DH_ChProber
import talvator.dronehoneplugin.DeviceFinder
import talvator.dronehoneplugin.DeviceEventListener
import talvator.dronehoneplugin.DeviceInfo
import talvator.dronehoneplugin.JsonLineReader
import talvator.dronehoneplugin.ProbeTable
import talvator.dronehoneplugin.ReceiverRegistry
import talvator.dronehoneplugin.SerialDroneSession
import talvator.dronehoneplugin.SerialPort
import talvator.dronehoneplugin.SerialProber

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Finds USB serial devices
 */
class UsbDeviceFinder(
    private val context: Context,
    private val usbManager: UsbManager,
    private val receiverRegistry: ReceiverRegistry
) : BroadcastReceiver(), DeviceFinder {
    /**
     * Read each time a session is made. If it is null then, the session is still created and
     * connected, but nobody is told.
     */
    private var listener: DeviceEventListener? = null
    private var scanJob: Job? = null
    /**
     * Ids of the devices that have a session; checked before opening one, and an id leaves when
     * its device is detached. Scans fill it on IO threads, detaches empty it on the main thread.
     */
    private val foundDeviceIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Sits after the property declarations, so scope and foundDeviceIds already exist when
     * startMonitoring launches the first scan. That scan may finish before setListener is called.
     */
    init {
        startMonitoring()
    }

    override fun setListener(listener: DeviceEventListener?) {
        if (listener != null)
            Log.d("DH-UsbDeviceFinder", "Setting discovered device listener")
        else
            Log.d("DH-UsbDeviceFinder", "Removing discovered device listener")
        this.listener = listener
    }

    /**
     * Monitoring runs from construction, and neither stop nor start changes it.
     */
    override fun stop() {
        Log.d("DH-UsbDeviceFinder", "Ignoring device stop request")
    }

    override fun start(): Boolean {
        return true
    }

    /**
     * Gives {"type":"system","action":"info"}, the only request this finder sends.
     */
    private fun buildInfoMessage() : JSONObject {
        /* Build JSON object */
        val infoRequestMessage = JSONObject()
        infoRequestMessage.put("type", "system")
        infoRequestMessage.put("action", "info")
        return infoRequestMessage
    }

    private fun scanDevices() {
        val devices = listDevices()
        if (devices.isEmpty()) {
            Log.d("DH-UsbDeviceFinder", "No USB devices found")
            return
        }
        for (device in devices) {
            Log.d("DH-UsbDeviceFinder", "Found USB device: ${device.deviceName}")
            // Devices that already have a session are opened and queried again on every rescan;
            // connectPort closes the extra connection once their id is found in foundDeviceIds.
            openDevice(device)
        }

    }

    /* Opens the device and connects to its first port. */
    private fun openDevice(device: UsbDevice) {
        // Each call probes every attached device again. With two devices, one scan runs the prober
        // three times: once in listDevices and once per openDevice.
        val customTable = ProbeTable()
        customTable.addProduct(6790, 21972, DH_ChProber::class.java)
        val drivers = SerialProber(customTable).findAllDrivers(usbManager)
        Log.d("DH-UsbDeviceFinder", "Found ${drivers.size} USB drivers")

        // The probe lists all attached devices, so the driver is matched to this one by deviceId.
        val driver = drivers.firstOrNull { it.device.deviceId == device.deviceId } ?: run {
            Log.e("DH-UsbDeviceFinder", "Failed to find driver for device: ${device.deviceName}")
            return
        }

        if (!usbManager.hasPermission(device)) {
            Log.d("DH-UsbDeviceFinder", "Device (${driver.device.deviceName}) does not have permission, asking for it")
            // The action matches the one registered in startMonitoring, and setPackage keeps the
            // broadcast inside this app.
            val intent = Intent("com.android.example.USB_PERMISSION").apply {
                setPackage(context.packageName)
            }
            // Mutable so the system can add the device and grant extras that onReceive reads. This
            // attempt ends here, and a grant broadcast triggers a full rescan.
            val permissionIntent = PendingIntent.getBroadcast(context, 24, intent, PendingIntent.FLAG_MUTABLE)
            usbManager.requestPermission(driver.device, permissionIntent)
            return
        }

        val connection = usbManager.openDevice(driver.device) ?: run {
            Log.e("DH-UsbDeviceFinder", "Failed to open USB connection")
            return
        }

        val port = driver.ports.firstOrNull() ?: return
        connectPort(connection, device, port)
    }

    private fun listDevices():  List<UsbDevice> {
        val customTable = ProbeTable()
        customTable.addProduct(6790, 21972, DH_ChProber::class.java)

        val drivers = SerialProber(customTable).findAllDrivers(usbManager)
        Log.d("DH-UsbDeviceFinder", "Found ${drivers.size} USB drivers")
        return drivers.map { it.device }
    }

    private fun connectPort(connection: UsbDeviceConnection, device: UsbDevice, port: SerialPort) {
        try {
            /* open port */
            port.open(connection)
            Log.d("DH-UsbDeviceFinder", "Opened USB serial port")

            // 8n1 configuration, no parity
            port.setParameters(115200, 8, 1, 0)

            /* Build & Send JSON object */
            val infoRequest = buildInfoMessage().toString().toByteArray()
            // Sent once; the loop below never repeats it.
            port.write(infoRequest, 1000)

            /* Wrap the port in a JSON reader */
            val portReader = JsonLineReader(port)
            // Each wait is capped at 3500 ms, and null ends the loop. For example, a device that
            // sends one log line and then goes quiet is read once, rejected by DeviceInfo.create,
            // and declared incompatible after a further 3500 ms.
            var portJSON = portReader.awaitMessage(3500)
            while(portJSON != null){
                // Yields null for lines that do not describe a device, and the loop then waits for
                // the next line.
                val deviceInfo = DeviceInfo.create(
                    device.deviceId.toString(),
                    null,
                    portJSON,
                    false
                )

                if (deviceInfo != null) {
                    // A device that already has a session gets no second one.
                    if (foundDeviceIds.add(deviceInfo.id)) {
                        // From here the session holds the connection, port and reader, which is
                        // why the success path returns without closing them.
                        val session = SerialDroneSession(
                            connection,
                            port,
                            deviceInfo.id,
                            deviceInfo.name,
                            deviceInfo,
                            portReader
                        )
                        Log.d("DH-UsbDeviceFinder", "Found device: ${deviceInfo.name}")
                        listener?.addKnownDevice(session)
                        session.connect()
                    } else {
                        // The session already owns the device; this probe's port and connection go.
                        portReader.dispose()
                        connection.close()
                        return
                    }
                    Log.d("DH-UsbDeviceFinder", "Found ${deviceInfo.name}")

                    // Toasts need a looper thread and this code runs on an IO coroutine, so the
                    // message is posted to the main thread.
                    Handler(Looper.getMainLooper()).post {
                        showConnected(deviceInfo)
                    }
                    return
                }
                portJSON = portReader.awaitMessage(3500)
            }
            Log.d("DH-UsbDeviceFinder", "Device is incompatible")
            portReader.dispose()
            connection.close()
        } catch (e: IOException) {
            Log.e("DH-UsbDeviceFinder", "I/O error on USB serial port", e)
            port.close()
            connection.close()
            return
        }
    }

    private fun startMonitoring() {
        Log.d("DH-UsbDeviceFinder", "Looking for and monitoring USB devices")
        receiverRegistry.registerReceiver(this, UsbManager.ACTION_USB_DEVICE_ATTACHED)
        receiverRegistry.registerReceiver(this, UsbManager.ACTION_USB_DEVICE_DETACHED)
        receiverRegistry.registerReceiver(this, "com.android.example.USB_PERMISSION")

        // startMonitoring is only called from init, so no earlier job exists at this point.
        scanJob?.cancel()
        scanJob = scope.launch {
            scanDevices()
        }

    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == UsbManager.ACTION_USB_DEVICE_ATTACHED) {
            Log.d("DH-UsbDeviceFinder", "USB device attached, checking for UAS device")
            // scanDevices never suspends, so cancel only stops a scan that has not started yet. A
            // scan that is already running completes, and overlapping scans rely on the concurrent
            // set and its add check.
            scanJob?.cancel()
            scanJob = scope.launch {
                scanDevices()
            }
        } else if (intent?.action == UsbManager.ACTION_USB_DEVICE_DETACHED) {
            Log.d("DH-UsbDeviceFinder", "USB device detached")
            // Only the id, keyed by the USB deviceId string, is dropped; the session made for the
            // device is not touched here.
            intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)?.let { foundDeviceIds.remove(it.deviceId.toString()) }
        } else if (intent?.action == "com.android.example.USB_PERMISSION") {
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                // The device is only checked for presence. A full rescan reaches it because
                // hasPermission now holds.
                val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE) ?: run {
                    Log.e("DH-UsbDeviceFinder", "No device found in USB permission intent")
                    return
                }
                Log.d("DH-UsbDeviceFinder", "USB permission granted, attempting to connect to device")
                scanJob?.cancel()
                scanJob = scope.launch {
                    scanDevices()
                }
            } else {
                Log.e("DH-UsbDeviceFinder", "USB permission denied")
                Toast.makeText(context, "USB permission denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Called through the main-looper post in connectPort.
     */
    private fun showConnected(deviceInfo: DeviceInfo) {
        Toast.makeText(context, "Connected to ${deviceInfo.name}", Toast.LENGTH_SHORT).show()
    }
}
