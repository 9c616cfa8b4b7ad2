/*
 * Holds one private, non-null String constant visible only inside this class.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class DetectedUasTags {
    @NonNull
    private static final String detectedUasTag = "DH-DetectedUas";
}
