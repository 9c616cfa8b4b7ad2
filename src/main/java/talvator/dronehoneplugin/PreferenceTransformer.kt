package talvator.dronehoneplugin

/**
 * Last step of the detection middleware. The preference screen defines no setting that changes a
 * detection (RemoteIdComponent reads "auto_broadcast" and "stale_out_duration" itself), so every
 * detection passes through unchanged.
 */
class PreferenceTransformer(
    @Suppress("unused") private val preferences: com.galdetix.android.preference.a,
) : ResultTransformer {
    /**
     * Returns the same object, not a copy.
     */
    override fun transform(detection: DetectedUas): DetectedUas = detection
}
