/*
 * Holds private masks for the low and high four bits of a byte.
 */
package talvator.dronehoneplugin;

public final class NibbleMasks {
    private static final int lowNibbleMask = 0x0F;
    private static final int highNibbleMask = 0xF0;
}
