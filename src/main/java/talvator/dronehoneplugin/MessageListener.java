package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

/**
 * Called with the DetectedUasViewModel whose details button was pressed.
 */
public interface MessageListener {
    void onUasSelected(@NonNull DetectedUasViewModel detectedUasViewModel);
}
