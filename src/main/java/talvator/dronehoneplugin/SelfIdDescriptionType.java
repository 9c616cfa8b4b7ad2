/*
 * Lists four Self-ID description kinds; ordinals follow declaration order, Text 0 through Reserved
 * 3.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SelfIdDescriptionType {
    Text,
    Emergency,
    Extended,
    Reserved;

    /**
     * Built once, so every getEntries call returns the same list.
     */
    private static final EnumEntries<SelfIdDescriptionType> entries = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<SelfIdDescriptionType> getEntries() {
        return entries;
    }
}
