package talvator.dronehoneplugin;

import atak.core.aqp;

/**
 * Holds a tag string for the fragment.
 */
public final class FragmentConstants {
    private static final @aqp String fragmentTag = "DroneHoneFragment";
}
