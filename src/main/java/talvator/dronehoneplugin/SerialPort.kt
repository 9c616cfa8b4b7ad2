package talvator.dronehoneplugin

import android.hardware.usb.UsbDeviceConnection

/**
 * One serial port of a USB serial adapter. Every call throws IOException when the transfer fails.
 */
interface SerialPort {
    /**
     * DH_ChProber's close() releases its interface but leaves this connection open for the caller
     * to close.
     */
    fun open(connection: UsbDeviceConnection)
    fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int)
    fun write(src: ByteArray, timeoutMs: Int)

    /**
     * Returns the number of bytes read into dest, 0 when nothing arrived within timeoutMs.
     */
    fun read(dest: ByteArray, timeoutMs: Int): Int
    fun close()
}
