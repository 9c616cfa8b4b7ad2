package talvator.dronehoneplugin;

import atak.core.aqp;

import kotlinx.coroutines.flow.Flow;

/**
 * Abstraction over a stream of message bundles.
 */
public interface DetectionStream {
    /**
     * Supplies message bundles as a Kotlin flow.
     */
    @aqp
    Flow<MessageBundle> getDetectionsFlow();
}
