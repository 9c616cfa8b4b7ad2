package talvator.dronehoneplugin

class LowercaseNameTransform : ResultTransformer {

    override fun transform(
        detection: DetectedUas
    ): DetectedUas? {
        val id = detection.metadata
        // Only uasId is lowercased; every other field is copied as is, and no detection is ever
        // dropped.
        val name = detection.metadata.id.lowercase()

        val newId = id.copy(
            id = name
        )

        return detection.copy(
            metadata = newId
        )
    }
}
