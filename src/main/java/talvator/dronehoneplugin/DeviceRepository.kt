/*
 * Contract for keeping receiver stubs by id, with an auto-connect flag per id whose lookup is
 * nullable.
 */
package talvator.dronehoneplugin

/**
 * Stores the known receivers.
 */
interface DeviceRepository {
    fun getDevices(): List<ScannerStub>
    fun addDevice(deviceStub: ScannerStub)
    fun setAutoConnect(id: String, autoConnect: Boolean)
    fun getAutoConnect(id: String): Boolean?
    fun deleteDevice(deviceId: String)
    fun saveDevice(deviceStub: ScannerStub)
}
