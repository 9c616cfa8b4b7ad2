package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Holds the log tag for scanner manager code.
 */
public final class ScannerManagerTags {
    @aqp
    private static final String scannerManagerTag = "DH-ScannerManager";
}
