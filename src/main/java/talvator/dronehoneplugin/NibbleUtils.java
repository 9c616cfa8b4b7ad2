package talvator.dronehoneplugin;

public final class NibbleUtils {

    public static int highNibble(byte value) {
        // Masking before the shift keeps the result in 0..15 even for negative bytes.
        return (value & 0xf0) >> 4;
    }

    public static int lowNibble(byte value) {
        // The byte widens with its sign, but the mask keeps only the low four bits: (byte) 0xA5
        // gives 5.
        return value & 15;
    }


    public static double decodeValue(byte encodedValue, int multiplierFlag) {
        // Reads the byte as unsigned 0..255.
        double base = encodedValue & 0xFF;
        // With multiplierFlag == 0 the step is 0.25 from zero; otherwise the step is 0.75 from
        // 63.75, so 10 gives 2.5 or 71.25.
        return multiplierFlag == 0 ? base * 0.25 : base * 0.75 + 63.75;
    }
}
