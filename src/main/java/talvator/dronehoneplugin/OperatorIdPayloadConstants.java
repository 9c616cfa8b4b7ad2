package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Holds the name of the operator ID payload and its 20-unit maximum length.
 */
public final class OperatorIdPayloadConstants {
    @aqp
    private static final String operatorIdPayloadName = "OperatorIdPayload";

    static private final int maxLength = 20;
}
