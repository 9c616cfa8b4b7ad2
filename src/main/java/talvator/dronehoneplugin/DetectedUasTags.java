package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Holds the log tag for detected UAS code.
 */
public final class DetectedUasTags {
    @aqp
    private static final String detectedUasTag = "DH-DetectedUas";
}
