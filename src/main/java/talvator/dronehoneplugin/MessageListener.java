package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Called with one DetectedUasViewModel for each message that is delivered.
 */
public interface MessageListener {
    void onMessage(@aqp DetectedUasViewModel detectedUasViewModel);
}
