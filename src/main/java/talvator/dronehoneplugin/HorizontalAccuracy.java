/*
 * Enumerates horizontal accuracy bands from coarsest to finest, ending with Reserved, and exposes
 * them as a Kotlin EnumEntries list.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum HorizontalAccuracy {
    /**
     * ≥ 10 nautical miles
     */
    GreaterThanOrEqualTo10NauticalMiles,
    /**
     * < 10 nautical miles
     */
    LessThan10NauticalMiles,
    /**
     * < 4 nautical miles
     */
    LessThan4NauticalMiles,
    /**
     * < 2 nautical miles
     */
    LessThan2NauticalMiles,
    /**
     * < 1 nautical mile
     */
    LessThan1NauticalMile,
    /**
     * < 0.5 nautical miles
     */
    LessThanHalfANauticalMile,
    /**
     * < 30 meters
     */
    LessThan30Meters,
    /**
     * < 10 meters
     */
    LessThan10Meters,
    /**
     * < 3 meters
     */
    LessThan3Meters,
    /**
     * < 1 meter
     */
    LessThan1Meter,
    /**
     * Follows LessThan1Meter, so its ordinal is 10.
     */
    Reserved;

    @NonNull
    public static EnumEntries<HorizontalAccuracy> getEntries() {
        return entries;
    }

    /**
     * Built once from values() during class initialisation, after the constants exist, so
     * getEntries returns one shared list in declaration order.
     */
    private static final EnumEntries<HorizontalAccuracy> entries = EnumEntriesKt.<HorizontalAccuracy>enumEntries(values());
}
