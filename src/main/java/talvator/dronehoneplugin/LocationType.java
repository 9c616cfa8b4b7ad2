/*
 * Names three location kinds, takeoff, dynamic and fixed, and getEntries returns them as one
 * Kotlin EnumEntries list built once from values().
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LocationType {
    Takeoff,
    Dynamic,
    /**
     * Fixed location.
     */
    Fixed;

    @NonNull
    public static EnumEntries<LocationType> getEntries() {
        return entries;
    }

    private static final EnumEntries<LocationType> entries = EnumEntriesKt.<LocationType>enumEntries(values());
}
