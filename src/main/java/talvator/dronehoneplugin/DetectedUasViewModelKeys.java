package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Holds the key under which the detected UAS view model is stored.
 */
public final class DetectedUasViewModelKeys {
    @aqp
    private static final String viewModelKey = "DetectedUasViewModel";
}
