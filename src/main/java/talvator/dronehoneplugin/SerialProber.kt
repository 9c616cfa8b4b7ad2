package talvator.dronehoneplugin

import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

/**
 * Builds a driver for every attached USB device listed in the probe table. Driver classes have a
 * public constructor taking the UsbDevice.
 */
class SerialProber(private val probeTable: ProbeTable) {
    /**
     * Devices with no table entry are skipped. A driver class without a (UsbDevice) constructor
     * makes getConstructor throw, and newInstance wraps constructor errors in
     * InvocationTargetException.
     */
    fun findAllDrivers(usbManager: UsbManager): List<SerialDriver> =
        usbManager.deviceList.values.mapNotNull { device ->
            probeTable.findDriver(device.vendorId, device.productId)
                ?.getConstructor(UsbDevice::class.java)
                ?.newInstance(device)
        }
}
