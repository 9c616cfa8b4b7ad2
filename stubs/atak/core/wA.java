// Stand-in for the host map application (not its code): UTF-8 helpers.
package atak.core;

import java.nio.charset.StandardCharsets;

public final class wA {
    private wA() {
    }

    public static String c(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
