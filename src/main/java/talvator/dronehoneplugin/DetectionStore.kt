/*
 * Keeps one record per metadata.id. The first detection for an id is stored and returned as is;
 * later ones are merged into the stored record, and the merged result is stored and returned.
 */
package talvator.dronehoneplugin

class DetectionStore : ResultTransformer {
    private val detectionsById: MutableMap<String, DetectedUas> = LinkedHashMap()

    override fun transform(detection: DetectedUas): DetectedUas {
        val stored = detectionsById[detection.metadata.id]
        if (stored == null) {
            detectionsById[detection.metadata.id] = detection
            return detection
        }
        val updated = stored.merge(detection)
        detectionsById[detection.metadata.id] = updated
        return updated
    }
}
