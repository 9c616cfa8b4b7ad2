/*
 * Holds parser constants. getMagicBytes returns the shared array itself, so any write by a caller
 * changes it for all later callers.
 */
package talvator.dronehoneplugin;

import androidx.annotation.NonNull;

public final class MessageParserConstants {
    private static final @NonNull String parserTag = "MessageParser";
    private static final @NonNull byte[] magicBytes = new byte[]{ -6, 11, -68 };
    private static final byte terminatorByte = '\r';

    public static final byte[] getMagicBytes() {
        return magicBytes;
    }
}
