/*
 * Holds a private tag string for the fragment; nothing here reads it.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class FragmentConstants {
    private static final @NonNull String fragmentTag = "DroneHoneFragment";
}
