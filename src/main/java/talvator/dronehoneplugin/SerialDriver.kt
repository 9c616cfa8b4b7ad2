package talvator.dronehoneplugin

import android.hardware.usb.UsbDevice

/**
 * A USB serial adapter found by SerialProber and the ports it offers.
 */
interface SerialDriver {
    val device: UsbDevice
    val ports: List<SerialPort>
}
