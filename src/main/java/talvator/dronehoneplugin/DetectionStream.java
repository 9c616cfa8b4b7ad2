package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

import kotlinx.coroutines.flow.Flow;

/**
 * Abstraction over a stream of message bundles.
 */
public interface DetectionStream {
    /**
     * Supplies message bundles as a Kotlin flow.
     */
    @NonNull
    Flow<MessageBundle> getDetectionsFlow();
}
