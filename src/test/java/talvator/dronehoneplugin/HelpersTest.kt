/*
 * Checks the small helpers on fixed inputs: Base64 in both alphabets, hex dumps and hex parsing,
 * splitting of raw USB descriptors, nibble and enum decoding, and closing of executors. Each test
 * calls the helpers directly, with no host running.
 */
package talvator.dronehoneplugin

import android.hardware.usb.UsbDeviceConnection
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.InvalidParameterException
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Test
    fun base64() {
        val data = byteArrayOf(0, -1, 77, 97, 110)
        // Lengths 0 to 5 cover each Base64 padding case, and the 0 and -1 bytes check how signed
        // bytes are handled.
        for (n in 0..data.size) {
            val bytes = data.copyOf(n)
            assertArrayEquals(bytes, bytes.encodeBase64().decodeBase64())
        }
        assertEquals("TWFu", "Man".toByteArray().encodeBase64())
        assertEquals("+/8=", byteArrayOf(-5, -1).encodeBase64())
        // The URL-safe alphabet turns + and / into - and _. The decoder accepts either alphabet.
        assertEquals("-_8=", byteArrayOf(-5, -1).encodeBase64(urlSafeAlphabet))
        assertArrayEquals(byteArrayOf(-5, -1), "-_8=".decodeBase64())
        // Line breaks inside the text are skipped when decoding.
        assertArrayEquals("Man".toByteArray(), "TW\nFu\n".decodeBase64())
        // An invalid character gives null, and so does a length that leaves one stray character.
        assertNull("TWFu!".decodeBase64())
        assertNull("TWFuT".decodeBase64())
    }

    @Test
    fun hexFormatting() {
        val bytes = "ABCDEFGH".toByteArray() + byteArrayOf(0, -85)
        // Each line holds eight bytes followed by a text column, and non-printing bytes show as
        // dots. The short last line is padded with 18 spaces, three for each of its six missing
        // bytes.
        assertEquals("41 42 43 44 45 46 47 48 ABCDEFGH\n00 AB " + " ".repeat(18) + "..", HexUtils.hexDump(bytes))
        // Offset 8 with length 2 picks out the last two bytes.
        assertEquals("00 AB", HexUtils.bytesToHexRange(bytes, 8, 2))
        assertArrayEquals(byteArrayOf(1, -85), HexUtils.hexToBytes("01 ab"))
        // Lowercase digits and spaces are accepted, but a non-hex digit throws.
        assertThrows(InvalidParameterException::class.java) { HexUtils.hexToBytes("0G") }
        // A byte prints as two unsigned lowercase digits, so -85 gives ab. Ints and longs print
        // without leading zeros.
        assertEquals("ab", (-85).toByte().toHexString())
        assertEquals("1f0", 0x1f0.toHexString())
        assertEquals("0", 0L.toHexString())
    }

    @Test
    fun descriptorSplitting() {
        // Only getRawDescriptors is overridden, so the splitter sees exactly the bytes given.
        fun split(raw: ByteArray?) = UsbDescriptorSplitter.splitRawDescriptors(object : UsbDeviceConnection(null) {
            override fun getRawDescriptors() = raw
        }).map { it.toList() }

        // Each descriptor begins with its own length, so 2,1 and 3,2,9 split off. The zero length
        // that follows ends the split and drops the trailing 4,4.
        assertEquals(listOf(listOf<Byte>(2, 1), listOf<Byte>(3, 2, 9)), split(byteArrayOf(2, 1, 3, 2, 9, 0, 4, 4)))
        // a length past the end is cut to what remains
        assertEquals(listOf(listOf<Byte>(2, 1), listOf<Byte>(9, 4)), split(byteArrayOf(2, 1, 9, 4)))
        // A connection with no raw descriptors gives an empty list.
        assertTrue(split(null).isEmpty())
    }

    @Test
    fun nibblesAndEnums() {
        assertEquals(15, NibbleUtils.highNibble(0xF2.toByte()))
        assertEquals(2, NibbleUtils.lowNibble(0xF2.toByte()))
        // Without the multiplier a value is scaled by 0.25, so 10 gives 2.5. With it, the value is
        // scaled by 0.75 and 63.75 is added, so 10 gives 71.25. 0xFF counts as 255, giving 63.75.
        assertEquals(2.5, NibbleUtils.decodeValue(10, 0), 0.0)
        assertEquals(71.25, NibbleUtils.decodeValue(10, 1), 0.0)
        assertEquals(63.75, NibbleUtils.decodeValue(0xFF.toByte(), 0), 0.0)
        assertEquals(LocationType.Dynamic, lastEnumByte<LocationType>(1))
        // 7 gives null, but gives Fixed when the second argument is true.
        assertNull(lastEnumInt<LocationType>(7))
        assertEquals(LocationType.Fixed, lastEnumInt<LocationType>(7, true))
    }

    @Test
    fun resourceClosing() {
        val calls = mutableListOf<String>()
        // an AutoCloseable executor is closed, not shut down
        ResourceCloser.closeResource(object : AbstractExecutorService(), AutoCloseable {
            override fun close() { calls += "close" }
            override fun shutdown() { calls += "shutdown" }
            override fun shutdownNow() = mutableListOf<Runnable>().also { calls += "shutdownNow" }
            override fun isShutdown() = false
            override fun isTerminated() = false
            override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
            override fun execute(command: Runnable) = command.run()
        })
        assertEquals(listOf("close"), calls)

        val executor = Executors.newSingleThreadExecutor()
        executor.execute { Thread.sleep(50) }
        // A plain executor is terminated by the time closeResource returns, with its 50 ms task
        // already finished.
        ResourceCloser.closeResource(executor)
        assertTrue(executor.isTerminated)

        // Null is rejected, and so is an object that is neither an executor nor closeable.
        assertThrows(IllegalArgumentException::class.java) { ResourceCloser.closeResource(null) }
        assertThrows(IllegalArgumentException::class.java) { ResourceCloser.closeResource("text") }
    }
}
