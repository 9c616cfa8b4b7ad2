/*
 * Enumerates device error kinds and caches a Kotlin EnumEntries view of values() once, so
 * getEntries returns the same list on every call.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DeviceErrorType {
    InadequatePermissions,
    DeviceError,
    InvalidRadioState,
    DeviceNotFound;

    private static final EnumEntries<DeviceErrorType> entries = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<DeviceErrorType> getEntries() {
        return entries;
    }
}
