package talvator.dronehoneplugin;

import atak.core.aqp;
import atak.core.aqq;

/**
 * Transforms a DetectedUas to a DetectedUas? and manipulate and filters as desired
 */
public interface ResultTransformer {
    /**
     * May return null, which lets a transformer drop the record.
     */
    @aqq
    DetectedUas transform(@aqp DetectedUas uasData);
}
