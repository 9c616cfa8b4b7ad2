package talvator.dronehoneplugin

object DeviceManagerConstants {
    /**
     * This tag is also used by DeviceManagerFragment for its discovery log lines.
     */
    const val logTag: String = "DeviceManagerFragment"

    // Minimum time in milliseconds between the starts of two discovery runs
    const val discoveryDelayMs: Long = 1000
}
