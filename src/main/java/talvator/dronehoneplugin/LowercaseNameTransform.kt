package talvator.dronehoneplugin

class LowercaseNameTransform : ResultTransformer {

    override fun transform(
        detection: UasData
    ): UasData? {
        val id = detection.id
        // Only uasId is lowercased; every other field is copied as is, and no detection is ever
        // dropped.
        val name = detection.id.uasId.lowercase()

        val newId = id.copy(
            uasId = name
        )

        return detection.copy(
            id = newId
        )
    }
}
