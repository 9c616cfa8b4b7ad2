package talvator.dronehoneplugin

/**
 * Receives each UAS detected by a scanner.
 */
interface TelemetryListener {
    fun augmentUas(scanner: DiscoveredDevice, uas: DetectedUas)
}
