package talvator.dronehoneplugin;

import kotlin.UByte;
import kotlin.UnsignedKt;

public final class NibbleUtilsKt {

    public static final int highNibble(byte $this$highNibble) {
        // Masking before the shift keeps the result in 0..15 even for negative bytes.
        return ($this$highNibble & 0xf0) >> 4;
    }

    public static final int lowNibble(byte $this$lowNibble) {
        return $this$lowNibble & 15;
    }


    public static final double decodeValue(byte fourBitNibble, int high) {
        // Reads the byte as unsigned 0..255.
        double base = UnsignedKt.uintToDouble(fourBitNibble & 255);
        // With high == 0 the step is 0.25 from zero; otherwise the step is 0.75 from 63.75, so 10
        // gives 2.5 or 71.25.
        return 0 == high ? base * (double) 0.25F : base * (double) 0.75F + (double) 63.75F;
    }
}
