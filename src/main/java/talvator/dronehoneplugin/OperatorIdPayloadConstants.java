/*
 * Holds two private constants: a payload name and a maximum length of 20.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class OperatorIdPayloadConstants {
    @NonNull
    private static final String operatorIdPayloadName = "OperatorIdPayload";

    static private final int maxLength = 20;
}
