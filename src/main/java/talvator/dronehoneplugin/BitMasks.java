/*
 * Holds private int masks for the high nibble and bits 0–2.
 */
package talvator.dronehoneplugin;

public final class BitMasks {
    private static final int highNibbleMask = 240;

    private static final int bit2Mask = 4;

    private static final int bit1Mask = 2;

    private static final int bit0Mask = 1;
}
