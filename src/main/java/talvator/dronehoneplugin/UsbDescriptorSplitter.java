/*
 * Splits a USB connection's raw descriptor bytes into one array per descriptor, using each
 * descriptor's first byte as its length.
 */
package talvator.dronehoneplugin;

import android.hardware.usb.UsbDeviceConnection;

import java.util.ArrayList;

public class UsbDescriptorSplitter {
    private UsbDescriptorSplitter() {}

    public static ArrayList<byte[]> splitRawDescriptors(UsbDeviceConnection connection) {
        byte[] rawBytes = connection.getRawDescriptors();
        if (rawBytes == null) {
            return new ArrayList<>();
        }

        final ArrayList<byte[]> descriptors = new ArrayList<>();
        int offset = 0;
        while (offset < rawBytes.length) {
            // Masking with 0xFF reads the length as unsigned, so 0xFF gives 255 rather than -1.
            int length = rawBytes[offset] & 0xFF;
            // A zero length would never advance offset, so parsing stops there.
            if (length == 0) {
                break;
            }

            // A truncated last descriptor keeps only the bytes that remain; for example, length 9
            // at offset 20 of 25 bytes copies 5.
            if (offset + length > rawBytes.length) {
                length = rawBytes.length - offset;
            }

            final byte[] descriptorBytes = new byte[length];
            System.arraycopy(rawBytes, offset, descriptorBytes, 0, length);
            descriptors.add(descriptorBytes);
            offset += length;
        }

        return descriptors;
    }
}
