// Stand-in for the host map application (not its code): immutable byte string.
package atak.core;

import java.nio.charset.StandardCharsets;

public final class e2 {
    private final byte[] data;

    private e2(byte[] data) {
        this.data = data;
    }

    public byte[] t() {
        return data.clone();
    }

    public int c0() {
        return data.length;
    }

    public static final class R {
        private R() {
        }

        public static e2 l(String text) {
            return new e2(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
