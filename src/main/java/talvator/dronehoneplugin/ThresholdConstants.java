/*
 * Holds two adjacent public thresholds, 24 and 25, one apart.
 */
package talvator.dronehoneplugin;

public final class ThresholdConstants {
    public static final int lowThreshold = 24;
    public static final int highThreshold = 25;
}
