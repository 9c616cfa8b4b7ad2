/*
 * Holds two private String keys, "operationalStatus" and "operatorId", visible only in this class.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class UasFieldKeys {
    @NonNull
    private static final String operationalStatusKey = "operationalStatus";

    @NonNull
    private static final String operatorIdKey = "operatorId";
}
