package talvator.dronehoneplugin

/**
 * Told about receivers found by a DeviceFinder, and about those that are already connected.
 */
interface DeviceEventListener {
    fun onDeviceFound(device: DiscoveredDevice)
    fun addKnownDevice(device: DiscoveredDevice)
}
