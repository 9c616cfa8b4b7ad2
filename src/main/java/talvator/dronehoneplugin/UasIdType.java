package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Kinds of UAS identifier, where None means no identifier was sent.
 */
public enum UasIdType {
    /**
     * Indicates that no UAS identifier is provided
     */
    None,
    /**
     * A serial number
     */
    SerialNumber,
    /**
     * A CAA assigned registration identification
     */
    CAARegistrationId,
    /**
     * A UTM assigned ID
     */
    UTMId,
    /**
     * A specific session ID
     */
    SpecificSessionId;

    @NonNull
    public static EnumEntries<UasIdType> getEntries() {
        return entries;
    }

    /**
     * Built once from values(), so the entries keep declaration order.
     */
    private static final EnumEntries<UasIdType> entries = EnumEntriesKt.<UasIdType>enumEntries(values());
}
