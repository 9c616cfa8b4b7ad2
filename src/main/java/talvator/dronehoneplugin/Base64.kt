/*
 * Converts between byte arrays and base64 text. The decoder packs each 6-bit symbol into an
 * accumulator and writes three bytes for every four symbols, then handles a two- or three-symbol
 * tail. The encoder works the other way, turning each three input bytes into four symbols from a
 * chosen 64-entry alphabet and padding a short tail with '='. The decoder accepts both the
 * standard and the URL-safe symbols, so either encoder alphabet round-trips through it.
 */
package talvator.dronehoneplugin

import okio.ByteString.Companion.encodeUtf8

fun String.decodeBase64(): ByteArray? {
    var limit = this.length
    // Strips trailing padding and whitespace so that the loop below only sees data symbols; an '='
    // anywhere else is rejected by the symbol switch.
    while (limit > 0 && (this[limit - 1] == '=' || this[limit - 1] == '\n' || this[limit - 1] == '\r' || this[limit - 1] == ' ' || this[limit - 1] == '\t')) {
        limit--
    }
    // This is an upper bound on the output size, with six bits per remaining character; for
    // example "TWFu" gives 4 * 6 / 8 = 3 bytes. Whitespace inside the text makes the real output
    // shorter.
    val result = ByteArray((limit * 6L / 8L).toInt())
    var acc = 0
    var count = 0
    var outputIndex = 0
    for (i in 0 until limit) {
        val c = this[i]
        val value = when {
            c in 'A'..'Z' -> c - 'A'
            c in 'a'..'z' -> c - 'a' + 26
            c in '0'..'9' -> c - '0' + 52
            // Both the standard and URL-safe forms of symbols 62 and 63 are accepted, so the
            // decoder does not need to know which alphabet was used.
            c == '+' || c == '-' -> 62
            c == '/' || c == '_' -> 63
            c == '\n' || c == '\r' || c == ' ' || c == '\t' -> continue
            else -> return null
        }
        // Older symbols are shifted out of the Int as more are read, but only the low 24 bits are
        // ever read back, so the overflow has no effect.
        acc = acc shl 6 or value
        count++
        if (count % 4 == 0) {
            result[outputIndex++] = (acc shr 16).toByte()
            result[outputIndex++] = (acc shr 8).toByte()
            result[outputIndex++] = (acc).toByte()
        }
    }
    // A single leftover symbol holds only 6 bits, which is not enough for a byte, so the input is
    // invalid.
    when (count % 4) {
        1 -> return null
        2 -> { // 1 output byte
            // Two symbols carry 12 bits, and the shift moves the 8 data bits to bits 16 to 23. For
            // example "TQ" gives 19 and 16, which become 0x4D.
            val shift = 12
            acc = acc shl shift
            result[outputIndex++] = (acc shr 16).toByte()
        }
        3 -> { // 2 output bytes
            // Three symbols carry 18 bits, and the shift by 6 fills out a 24-bit group whose top
            // 16 bits are the two output bytes.
            val shift = 6
            acc = acc shl shift
            result[outputIndex++] = (acc shr 16).toByte()
            result[outputIndex++] = (acc shr 8).toByte()
        }
    }
    // The array is trimmed when interior whitespace made it larger than the decoded length.
    return if (outputIndex == result.size) {
        result
    } else {
        result.copyOf(outputIndex)
    }
}

fun ByteArray.encodeBase64(map: ByteArray = standardAlphabet): String {
    // The output length is rounded up to whole groups of four, so 5 input bytes give 8 characters.
    val ret = ByteArray((this.size + 2) / 3 * 4)
    var retIndex = 0
    // This is the largest multiple of 3 not above the size. The loop handles only full triples,
    // and the when block below handles the 0 to 2 bytes left over.
    val threeBytesStartIndex = this.size - this.size % 3

    var i = 0
    while (i < threeBytesStartIndex) {
        val byte0 = this[i]
        val byte1 = this[i + 1]
        val byte2 = this[i + 2]

        // Infix and, shr, shl and or have equal precedence and apply left to right, so this masks
        // the byte to 0..255 first and then shifts.
        ret[retIndex++] = map[byte0.toInt() and 0xff shr 2]
        ret[retIndex++] = map[byte0.toInt() and 0xff and 3 shl 4 or
                (byte1.toInt() and 0xff shr 4)]
        ret[retIndex++] = map[byte1.toInt() and 0xff and 0xf shl 2 or
                (byte2.toInt() and 0xff shr 6)]
        ret[retIndex++] = map[byte2.toInt() and 0x3f]

        i += 3
    }

    // Handle remaining bytes - if the length is a multiple of 3 this is skipped
    when (this.size - threeBytesStartIndex) {
        2 -> { // 2 remaining bytes, one padding character

            val byte0 = this[i]
            val byte1 = this[i + 1]

            ret[retIndex++] = map[byte0.toInt() and 0xff shr 2]
            ret[retIndex++] = map[byte0.toInt() and 0xff and 3 shl 4 or
                    (byte1.toInt() and 0xff shr 4)]
            ret[retIndex++] = map[byte1.toInt() and 0xff and 0xf shl 2]
            // The padding character is always '=', whichever alphabet is passed in.
            ret[retIndex++] = '='.code.toByte()
        }

        1 -> { // 1 remaining byte, two padding characters
            val byte0 = this[i]
            ret[retIndex++] = map[byte0.toInt() and 0xff shr 2]
            ret[retIndex++] = map[byte0.toInt() and 0xff and 3 shl 4]
            ret[retIndex++] = '='.code.toByte()
            ret[retIndex++] = '='.code.toByte()
        }
    }

    // Every alphabet byte and '=' is ASCII, so decoding the bytes as UTF-8 yields one character
    // per byte.
    return ret.decodeToString()
}

/** Standard base64 alphabet */
val standardAlphabet: ByteArray =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".encodeUtf8()
        .toByteArray()

/** URL-safe base64 alphabet */
val urlSafeAlphabet: ByteArray =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".encodeUtf8()
        .toByteArray()
