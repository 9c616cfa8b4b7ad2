package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Field-name keys for operational status and operator ID.
 */
public final class UasFieldKeys {
    @aqp
    private static final String operationalStatusKey = "operationalStatus";

    @aqp
    private static final String operatorIdKey = "operatorId";
}
