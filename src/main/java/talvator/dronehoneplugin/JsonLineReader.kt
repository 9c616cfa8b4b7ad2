/*
 * Runs a background read loop that pulls bytes from a serial port, assembles brace-balanced JSON
 * objects from them and queues each one that parses. The loop starts as soon as the object is
 * built and keeps going until its job is cancelled; a read error marks the reader disconnected and
 * disposes it. Consumers take objects off the queue in arrival order with awaitMessage, which
 * polls until one is present or the timeout passes. The queue is guarded by the instance monitor
 * and the connected flag by a separate lock.
 */
package talvator.dronehoneplugin

import android.util.Log

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Reads from a port and extracts brace-delimited JSON objects.
 */
class JsonLineReader(
    private val port: SerialPort,
) : Connectable {
    private val scope = CoroutineScope(Dispatchers.IO)
    private val parsedMessages: MutableList<JSONObject> = mutableListOf()
    /**
     * The buffer, inJson and braceDepth are used only by the read loop and survive between reads,
     * so an object split across two reads is still joined.
     */
    private val buffer: StringBuilder = StringBuilder()
    private var inJson: Boolean = false
    private var braceDepth: Int = 0
    private val lock = Any()
    private var connected = false

    private var readJob: Job? = null

    init {
        setConnected(true)
        this.readJob =
            scope.launch {
                Log.d("DH-PayloadParser", "Starting read loop")
                while (isActive) {
                    readAndParse()
                }
            }
    }

    private fun readAndParse() {
        val byteArray = ByteArray(10240)
        try {
            val size = port.read(byteArray, 400)
            for (i in 0 until size) {
                // Each byte is turned into one char on its own.
                val char = byteArray[i].toChar()

                // Characters before the first opening brace, and closing braces outside an object,
                // match no branch and are dropped.
                when {
                    char == '{' -> {
                        braceDepth++
                        if (!inJson) {
                            inJson = true
                        }
                        buffer.append(char)
                    }

                    // A closing brace lowers the depth. The object is emitted when the depth
                    // returns to zero, so "{a:{b:1}}" reaches depth 2 and is emitted at its last
                    // brace.
                    inJson && char == '}' -> {
                        braceDepth--
                        buffer.append(char)
                        if (braceDepth == 0) {
                            inJson = false
                            // A buffer that fails to parse is logged and dropped; the depth is
                            // already back at zero, so the next object starts clean.
                            val jsonObject = buffer.toString().toJsonObjectOrNull()
                            if (jsonObject != null) {
                                synchronized(this) {
                                    parsedMessages.add(jsonObject)
                                }
                            } else {
                                Log.e("DH-PayloadParser", "Failed to parse JSON: $buffer")
                            }
                            buffer.clear()
                        }
                    }

                    inJson -> {
                        buffer.append(char)
                    }
                }
            }
        } catch (e: IOException) {
            // A read failure ends the reader: the flag goes false, and dispose cancels the loop
            // and closes the port.
            setConnected(false)
            Log.e("DH-PayloadParser", "Error reading from port", e)
            dispose()
        }
    }

    private fun setConnected(value: Boolean) {
        synchronized(lock) { connected = value }
    }

    fun isConnected(): Boolean = synchronized(lock) { connected }

    /**
     * Polls in steps of at most 100 ms, so with the default 400 it checks about five times before
     * returning null. Each message is removed as it is returned, so it goes to one caller only.
     */
    fun awaitMessage(timeout: Int = 400): JSONObject? {
        val startTime = System.currentTimeMillis()
        while (true) {
            synchronized(this) {
                if (parsedMessages.isNotEmpty()) {
                    return parsedMessages.removeAt(0)
                }
            }
            val elapsed = System.currentTimeMillis() - startTime
            if (elapsed > timeout) {
                Log.d("DH-PayloadParser", "Timeout ($timeout) reached after $elapsed ms. Queue size: ${parsedMessages.size}")
                return null
            }
            val remainingTime = timeout - (System.currentTimeMillis() - startTime)
            if (remainingTime > 0) {
                Thread.sleep(remainingTime.coerceAtMost(100))
            }
        }
    }

    override fun dispose() {
        this.readJob?.cancel()
        try {
            this.port.close()
        } catch (e: IOException) {
            Log.w("DH-PayloadParser", "Error closing port, may already have been closed", e)
        }
    }
}
