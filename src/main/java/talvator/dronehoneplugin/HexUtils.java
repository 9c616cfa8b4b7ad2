/*
 * Converts between bytes and text: space-separated hex strings, big-endian arrays for int and
 * short, and a hex-plus-ASCII dump in rows of eight. The scalar *ToHex methods build bytes first
 * and then share bytesToHexRange, and hexToBytes reads that spaced form back. Everything is
 * static, and the class keeps no state between calls.
 */
package talvator.dronehoneplugin;

import java.security.InvalidParameterException;

public class HexUtils {
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private HexUtils() {
    }

    public static String hexDump(final byte[] buffer) {
        return hexDumpRange(buffer, 0, buffer.length);
    }


    public static String hexDumpRange(final byte[] buffer, final int startIndex, final int range) {
        final StringBuilder b = new StringBuilder();
        // Holds the current row's bytes so their text column can be written once the row is full.
        byte[] last = new byte[8];

        int x = 0;
        for (int i = startIndex; i < startIndex + range; i++) {
            if (x == 8) {
                for (int q = 0; q < 8; q++) {
                    // Only bytes strictly between space and tilde print as themselves; space,
                    // tilde, control codes and high-bit (negative) bytes print as a dot.
                    if (last[q] > ' ' && last[q] < '~')
                        b.append(new String(last, q, 1));
                    else
                        b.append(".");
                }
                b.append("\n");
                x = 0;
            }
            byte val = buffer[i];
            // The byte widens to int with sign extension, and the mask keeps only bits 4–7, e.g.
            // (byte)0xAB gives index 0xA rather than a huge value.
            b.append(hexDigits[(val >>> 4) & 0xf]);
            b.append(hexDigits[val & 0xf]);
            b.append(" ");
            last[x] = val;
            x++;
        }

        // Pads each missing slot of the last row with three spaces so its text column lines up; an
        // empty range yields 24 spaces.
        for (int i = 0; i < (8 - x); i++) {
            b.append("   ");
        }

        for (int i = 0; i < x; i++) {
            if (last[i] > ' ' && last[i] < '~')
                b.append(new String(last, i, 1));
            else
                b.append(".");
        }
        return b.toString();
    }

    public static byte[] hexToBytes(final String hexString) {
        final int len = hexString.length();
        // Expects bytesToHex's form, two digits per byte with one separator between pairs, e.g.
        // "0A FF" (length 5) gives (5+1)/3 = 2 bytes {0x0A, 0xFF}; the separator character is not
        // checked.
        final byte[] buf = new byte[(len + 1) / 3];
        int idx = 0;

        for (int i = 0; i < len; i += 3) {
            buf[idx++] = (byte) ((hexCharValue(hexString.charAt(i)) << 4) | hexCharValue(hexString.charAt(i + 1)));
        }
        return buf;
    }

    private static int hexCharValue(final char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        } else if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        } else {
            throw new InvalidParameterException("Invalid hex char '" + c + "'");
        }
    }

    public static byte[] byteToArray(final byte value) {
        return new byte[]{value};
    }

    public static byte[] intToBytes(final int value) {
        byte[] buffer = new byte[4];
        // Most significant byte first: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
        buffer[3] = (byte) (value & 0xff);
        buffer[2] = (byte) ((value >> 8) & 0xff);
        buffer[1] = (byte) ((value >> 16) & 0xff);
        buffer[0] = (byte) ((value >> 24) & 0xff);
        return buffer;
    }

    public static byte[] shortToBytes(final short value) {
        byte[] buffer = new byte[2];
        buffer[1] = (byte) (value & 0xff);
        buffer[0] = (byte) ((value >> 8) & 0xff);
        return buffer;
    }

    public static String byteToHex(final byte value) {
        return bytesToHex(byteToArray(value));
    }

    public static String intToHex(final int value) {
        return bytesToHex(intToBytes(value));
    }

    public static String shortToHex(final short value) {
        return bytesToHex(shortToBytes(value));
    }

    public static String bytesToHex(final byte[] buffer) {
        return bytesToHexRange(buffer, 0, buffer.length);
    }

    public static String bytesToHexRange(final byte[] buffer, final int startIndex, final int range) {
        // Two digits per byte plus one space between bytes: 3 bytes need 3*3-1 = 8 chars, and a
        // zero range gives an empty string.
        final char[] hexChars = new char[(range > 0) ? range * 3 - 1 : 0];
        int i = 0;

        for (int idx = startIndex; idx < startIndex + range; idx++) {
            if (idx > startIndex)
                hexChars[i++] = ' ';
            byte v = buffer[idx];
            hexChars[i++] = hexDigits[(v >>> 4) & 0xf];
            hexChars[i++] = hexDigits[v & 0xf];
        }
        return new String(hexChars);
    }
}
