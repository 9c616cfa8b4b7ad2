package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/**
 * Called with one DetectedUasViewModel for each message that is delivered.
 */
public interface MessageListener {
    void onMessage(@NonNull DetectedUasViewModel detectedUasViewModel);
}
