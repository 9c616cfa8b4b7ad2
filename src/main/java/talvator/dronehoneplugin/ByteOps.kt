/*
 * Provides low-level byte and number helpers: sign-aware shifts and masks on Byte, range
 * comparison and bounds checks for arrays, bit rotation, byte-order reversal, and lowercase hex
 * formatting. The functions are independent and share no state apart from the hexDigitChars table
 * and the EmptyUnsafeCursor instance. NO_VALUE and resolveInt let a caller pass a sentinel meaning
 * "use this ByteString's size".
 */
package talvator.dronehoneplugin

import okio.Buffer
import okio.ByteString

/**
 * Compared by identity in Buffer(...) below, so only this exact instance is swapped for a new
 * cursor.
 */
val EmptyUnsafeCursor = Buffer.UnsafeCursor()

// Replaces the shared default cursor with a fresh one so callers never mutate the shared instance.
inline fun Buffer(unsafeCursor: Buffer.UnsafeCursor): Buffer.UnsafeCursor {
    return if (unsafeCursor === EmptyUnsafeCursor) Buffer.UnsafeCursor() else unsafeCursor
}

/**
 * The Byte is sign-extended to Int before shifting, so a byte of -128 shifted right by 4 gives -8,
 * not 8.
 */
internal fun Byte.shl(count: Int): Int = this.toInt() shl count

internal fun Byte.shr(count: Int): Int = this.toInt() shr count

/**
 * Sign extension happens before masking, so (-1).toByte().and(0xff) gives 255.
 */
internal fun Byte.and(other: Int): Int = this.toInt() and other

internal fun Byte.and(other: Long): Long = this.toLong() and other

internal fun Int.and(other: Long): Long = this.toLong() and other

/**
 * The Int result is truncated back to Byte, keeping only the low eight bits.
 */
fun Byte.xor(other: Byte): Byte = (this.toInt() xor other.toInt()).toByte()

/**
 * There are no bounds checks here; both offset ranges must fit their arrays or indexing throws. A
 * byteCount of 0 returns true.
 */
fun arrayRangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
    for (i in 0 until byteCount) {
        if (a[i + aOffset] != b[i + bOffset]) {
            return false
        }
    }
    return true
}

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // The infix or binds tighter than <, so the OR is negative if either value is negative.
    // Subtracting avoids overflow from offset + byteCount. Example: size 10, offset 4, byteCount 7
    // gives 6 < 7, so it throws.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

/**
 * Bits shifted out on the left come back on the right: 0x80000001.leftRotate(1) is 3.
 */
fun Int.leftRotate(bitCount: Int): Int = (this ushr (32 - bitCount)) or (this shl bitCount)

/**
 * Bits shifted out on the right come back on the left: 1L.rightRotate(1) is Long.MIN_VALUE.
 */
fun Long.rightRotate(bitCount: Int): Long = (this shl (64 - bitCount)) or (this ushr bitCount)

/**
 * Widens the Int so mixed Int/Long pairs compare as Long.
 */
fun minOf(a: Int, b: Long): Long = Math.min(a.toLong(), b)

fun minOf(a: Long, b: Int): Long = Math.min(a, b.toLong())

fun Int.reverseBytes(): Int {
    // Example: 0x11223344 becomes 0x44332211. The -0x1000000 mask is 0xff000000 as a signed Int,
    // and ushr stops the sign bit being copied into the moved byte.
    return ((this and 0xff) shl 24) or
        ((this and -0x1000000) ushr 24) or
        ((this and 0x00ff0000) ushr 8) or
        ((this and 0x0000ff00) shl 8)
}

fun Long.reverseBytes(): Long {
    return ((this and 0xffL) shl 56) or
        ((this and -0x100000000000000L) ushr 56) or
        ((this and 0x00ff000000000000L) ushr 40) or
        ((this and 0x0000ff0000000000L) ushr 24) or
        ((this and 0x000000ff00000000L) ushr 8) or
        ((this and 0x00000000ff000000L) shl 8) or
        ((this and 0x0000000000ff0000L) shl 24) or
        ((this and 0x000000000000ff00L) shl 40)
}

fun Short.reverseBytes(): Short {
    val value = this.toInt()
    // toInt sign-extends, but both masks keep only the low 16 bits. Example: 0x1234 becomes
    // 0x3412.
    return (((value and 0xff) shl 8) or ((value and 0xff00) ushr 8)).toShort()
}

internal val hexDigitChars = "0123456789abcdef".toCharArray()

fun Byte.toHexString(): String {
    val value = this.toInt()
    // Always two digits. Masking after shr handles negative bytes, so -1 gives "ff".
    return charArrayOf(hexDigitChars[(value shr 4) and 0xf], hexDigitChars[value and 0xf]).concatToString()
}

fun Int.toHexString(): String {
    // Zero is handled up front because the stripping loop would otherwise skip all eight digits.
    if (this == 0) {
        return "0"
    }
    // Nibbles run from most to least significant. Negative values keep all eight digits, and 255
    // becomes "ff" after stripping.
    val result = charArrayOf(
        hexDigitChars[(this shr 28) and 0xf],
        hexDigitChars[(this shr 24) and 0xf],
        hexDigitChars[(this shr 20) and 0xf],
        hexDigitChars[(this shr 16) and 0xf],
        hexDigitChars[(this shr 12) and 0xf],
        hexDigitChars[(this shr 8) and 0xf],
        hexDigitChars[(this shr 4) and 0xf],
        hexDigitChars[this and 0xf]
    )
    // Skip leading zero digits.
    var i = 0
    while (i < 8 && result[i] == '0') {
        i++
    }
    return result.concatToString(i, 8)
}

fun Long.toHexString(): String {
    if (this == 0L) {
        return "0"
    }
    // Same layout as the Int version but with sixteen nibbles. For example, -1L prints as sixteen
    // 'f' characters.
    val result = charArrayOf(
        hexDigitChars[((this shr 60) and 0xfL).toInt()],
        hexDigitChars[((this shr 56) and 0xfL).toInt()],
        hexDigitChars[((this shr 52) and 0xfL).toInt()],
        hexDigitChars[((this shr 48) and 0xfL).toInt()],
        hexDigitChars[((this shr 44) and 0xfL).toInt()],
        hexDigitChars[((this shr 40) and 0xfL).toInt()],
        hexDigitChars[((this shr 36) and 0xfL).toInt()],
        hexDigitChars[((this shr 32) and 0xfL).toInt()],
        hexDigitChars[((this shr 28) and 0xfL).toInt()],
        hexDigitChars[((this shr 24) and 0xfL).toInt()],
        hexDigitChars[((this shr 20) and 0xfL).toInt()],
        hexDigitChars[((this shr 16) and 0xfL).toInt()],
        hexDigitChars[((this shr 12) and 0xfL).toInt()],
        hexDigitChars[((this shr 8) and 0xfL).toInt()],
        hexDigitChars[((this shr 4) and 0xfL).toInt()],
        hexDigitChars[(this and 0xfL).toInt()]
    )
    // Skip leading zero digits.
    var i = 0
    while (i < 16 && result[i] == '0') {
        i++
    }
    return result.concatToString(i, 16)
}

// Sentinel marking an int parameter that was left at its default.
val NO_VALUE = -1234567890

/**
 * The sentinel falls back to size. A real argument equal to NO_VALUE takes that path too.
 */
fun ByteString.resolveInt(passed: Int): Int {
    // Returns this ByteString's size in place of the sentinel.
    if (passed == NO_VALUE) {
        return size
    } else {
        return passed
    }
}
