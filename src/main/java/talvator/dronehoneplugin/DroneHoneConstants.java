package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/**
 * Top-level plugin constants: CoT type strings, default range, and the
 * preference key/file for auto-stale duration.
 */
public final class DroneHoneConstants {

    // CoT event types
    @NonNull public static final String cotTypeAirHostile    = "a-_-A-M-H-Q";
    /**
     * CoT type strings for hostile and friendly air tracks, a point, and an unknown ground item.
     */
    @NonNull public static final String cotTypeAirFriendly   = "a-_-A-M-F-Q";
    @NonNull public static final String cotTypePoint         = "u-d-c-c";
    @NonNull public static final String cotTypeGroundUnknown = "a-_-G";

    /**
     * Preference key, read from the preferences file named by prefsName.
     */
    @NonNull public static final String autoStaleDurationKey = "autoStaleDuration";
    @NonNull public static final String prefsName            = "DroneHonePrefs";

    /**
     * Default range in meters.
     */
    public static final double defaultRangeMeters = 500.0;
}
