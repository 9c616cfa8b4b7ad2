package talvator.dronehoneplugin

/**
 * Discovers receivers and reports them to its listener.
 */
interface DeviceFinder {
    fun setListener(listener: DeviceEventListener?)
    fun start(): Boolean
    fun stop()
}
