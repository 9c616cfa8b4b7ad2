/*
 * Rejects buffers with fewer than 24 remaining bytes and logs the actual count.
 */
package talvator.dronehoneplugin

import android.util.Log

import java.nio.ByteBuffer

private const val TAG = "Utils"

fun hasExpectedSize(bytes: ByteBuffer): Boolean {
    if (bytes.remaining() < 24) {
        Log.d(TAG, "Message size of " + bytes.remaining() + " bytes is not the expected 24 bytes")
        return false
    }

    return true
}
