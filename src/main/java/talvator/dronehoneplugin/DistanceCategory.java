/*
 * Enumerates distance bands from farthest to nearest, followed by Reserved, so ordinals rise as
 * distance falls; getEntries returns a Kotlin EnumEntries list cached once.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DistanceCategory {
    GreaterThanOrEqualTo150Meters,
    LessThan150Meters,
    LessThan45Meters,
    LessThan25Meters,
    LessThan10Meters,
    LessThan3Meters,
    LessThan1Meter,
    Reserved;

    private static final EnumEntries<DistanceCategory> entries = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<DistanceCategory> getEntries() {
        return entries;
    }
}
