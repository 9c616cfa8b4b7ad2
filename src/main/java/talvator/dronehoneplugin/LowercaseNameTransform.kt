/*
 * Returns a copy of each detection with its metadata id lowercased, for example "ABC-12" to
 * "abc-12", leaving other fields unchanged; it never returns null.
 */
package talvator.dronehoneplugin

class LowercaseNameTransform : ResultTransformer {

    override fun transform(
        detection: DetectedUas
    ): DetectedUas? {
        val metadata = detection.metadata
        val lowercaseId = detection.metadata.id.lowercase()

        val newMetadata = metadata.copy(
            id = lowercaseId
        )

        return detection.copy(
            metadata = newMetadata
        )
    }
}
