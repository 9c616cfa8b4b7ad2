package talvator.dronehoneplugin

/**
 * Keeps the latest merged state of each detection, keyed by identification id, in insertion order.
 */
class DetectionStore : ResultTransformer {
    private val detectionsById: MutableMap<String, UasData> = LinkedHashMap()

    override fun transform(detection: UasData): UasData {
        val stored = detectionsById[detection.identification.id]
        if (stored == null) {
            detectionsById[detection.identification.id] = detection
            return detection
        }
        // Later reports are merged into the stored entry rather than replacing it, so fields
        // missing from one report keep their earlier values.
        val updated = stored.mergeWith(detection)
        detectionsById[detection.identification.id] = updated
        return updated
    }
}
