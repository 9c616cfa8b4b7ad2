package talvator.dronehoneplugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Transforms a DetectedUas to a DetectedUas? and manipulate and filters as desired
 */
public interface ResultTransformer {
    /**
     * May return null, which lets a transformer drop the record.
     */
    @Nullable
    DetectedUas transform(@NonNull DetectedUas detection);
}
