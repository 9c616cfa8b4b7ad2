/*
 * Enumerates three ownership states and caches them once as a Kotlin EnumEntries list returned by
 * getEntries.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OwnershipStatus {
    Lost,
    Stolen,
    Friendly;

    private static final EnumEntries<OwnershipStatus> entries = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<OwnershipStatus> getEntries() {
        return entries;
    }
}
