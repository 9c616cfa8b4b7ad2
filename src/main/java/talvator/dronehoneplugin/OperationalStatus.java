package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Operational status values whose order matches their ordinal positions.
 */
public enum OperationalStatus {
    /**
     * No status declared
     */
    Undeclared,
    /**
     * Unit is on the ground.
     */
    Ground,
    /**
     * Unit is airborne.
     */
    Airborne,
    /**
     * Unit is in an emergency state.
     */
    Emergency,
    /**
     * Remote ID system failure.
     */
    RemoteIdSystemFailure,
    /**
     * Catch-all value after the defined statuses.
     */
    Reserved;

    @NonNull
    public static EnumEntries<OperationalStatus> getEntries() {
        return entries;
    }

    private static final EnumEntries<OperationalStatus> entries = EnumEntriesKt.<OperationalStatus>enumEntries(values());
}
