/*
 * Enumerates seven message kinds in declaration order and caches them once as a Kotlin EnumEntries
 * list that getEntries returns.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MessageType {
    BASIC_ID,
    LOCATION_VECTOR,
    AUTHENTICATION,
    SELF_ID,
    SYSTEM,
    OPERATOR_ID,
    MESSAGE_PACK;

    private static final EnumEntries<MessageType> entries = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<MessageType> getEntries() {
        return entries;
    }
}
