package talvator.dronehoneplugin

/**
 * Receives each UAS detected by a scanner.
 */
interface ScanCallback2 {
    fun augmentUas(scanner: DiscoveredDevice, uas: DetectedUas)
}
