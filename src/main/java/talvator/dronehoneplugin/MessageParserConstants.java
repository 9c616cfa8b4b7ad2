package talvator.dronehoneplugin;

import atak.core.aqp;

public final class MessageParserConstants {
    private static final @aqp String parserTag = "MessageParser";
    /**
     * getMagicBytes returns this same array, so a caller that writes to it changes the value
     * everywhere.
     */
    private static final @aqp byte[] magicBytes = new byte[]{ -6, 11, -68 };
    /**
     * Carriage return, 0x0D.
     */
    private static final byte terminatorByte = '\r';

    public static final byte[] getMagicBytes() {
        return magicBytes;
    }
}
