/*
 * Pairs a DeviceInfo with an autoConnect flag as an immutable value.
 */
package talvator.dronehoneplugin

data class ScannerStub(
    val deviceInfo: DeviceInfo,
    val autoConnect: Boolean
)
