/*
 * Drives a CH9102 USB serial chip as a single CDC serial port. open claims the first interface
 * that has both a bulk IN and a bulk OUT endpoint and prepares one reusable read request on the IN
 * endpoint. setParameters sends the line settings as a control transfer, write pushes bytes over
 * the OUT endpoint, and read collects at most one packet from the IN endpoint. Every call but open
 * and close needs an open port and throws IOException otherwise; close releases the interface and
 * lets open run again.
 */
package talvator.dronehoneplugin

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbRequest
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.TimeoutException

/**
 * Driver for the CH9102 USB serial chip (vendor 0x1A86, product 0x55D4). The chip presents a CDC
 * serial function: one port whose data moves over the bulk IN and OUT endpoints, with the line
 * settings sent as a CDC SET_LINE_CODING request.
 */
class DH_ChProber(override val device: UsbDevice) : SerialDriver {
    /**
     * The chip has one port, created with the driver, so callers always use ports[0].
     */
    override val ports: List<SerialPort> = listOf(Port())

    private inner class Port : SerialPort {
        // open sets these fields together and close clears the connection, request and interface;
        // a null connection is what marks the port as closed.
        private var connection: UsbDeviceConnection? = null
        private var dataInterface: UsbInterface? = null
        private var outEndpoint: UsbEndpoint? = null
        private var packetSize = 0
        private var readRequest: UsbRequest? = null

        override fun open(connection: UsbDeviceConnection) {
            // A second open without close is refused, so an interface is never claimed twice.
            if (this.connection != null) throw IOException("Port already open")
            // The data interface is the one that carries the bulk endpoints.
            for (i in 0 until device.interfaceCount) {
                val usbInterface = device.getInterface(i)
                val bulk = (0 until usbInterface.endpointCount).map { usbInterface.getEndpoint(it) }
                    .filter { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK }
                // An interface without a bulk endpoint in either direction is skipped, and the
                // first one that has both is used.
                val inEndpoint = bulk.firstOrNull { it.direction == UsbConstants.USB_DIR_IN } ?: continue
                val outEndpoint = bulk.firstOrNull { it.direction == UsbConstants.USB_DIR_OUT } ?: continue
                // Claiming with force set to true detaches any kernel driver bound to the
                // interface.
                if (!connection.claimInterface(usbInterface, true)) throw IOException("Could not claim interface $i")
                val request = UsbRequest()
                // If the read request cannot be set up, the interface is released before throwing,
                // so a failed open leaves nothing claimed.
                if (!request.initialize(connection, inEndpoint)) {
                    connection.releaseInterface(usbInterface)
                    throw IOException("Could not set up reading")
                }
                // The fields are set only after both steps succeed, so a failed open leaves the
                // port closed and open can be tried again.
                this.connection = connection
                this.dataInterface = usbInterface
                this.outEndpoint = outEndpoint
                this.packetSize = inEndpoint.maxPacketSize
                this.readRequest = request
                return
            }
            throw IOException("No bulk endpoints on ${device.deviceName}")
        }

        // The line coding is sent as request type 0x21 (host to device, class, interface 0) with a
        // 1 s timeout. For 115200 baud (0x0001C200) the rate bytes are 00 C2 01 00. Any stopBits
        // other than 2 is sent as code 0, so 1.5 stop bits cannot be chosen; parity and data bits
        // are passed on unchanged.
        override fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int) {
            // Line coding: baud rate (little-endian), stop bits (0 = 1, 1 = 1.5, 2 = 2), parity, data bits.
            val lineCoding = byteArrayOf(
                baudRate.toByte(), (baudRate shr 8).toByte(), (baudRate shr 16).toByte(), (baudRate shr 24).toByte(),
                (if (stopBits == 2) 2 else 0).toByte(), parity.toByte(), dataBits.toByte()
            )
            // Class request to the interface: 0x20 is SET_LINE_CODING.
            val result = openConnection().controlTransfer(0x21, 0x20, 0, 0, lineCoding, lineCoding.size, 1000)
            if (result < 0) throw IOException("Setting the line coding failed")
        }

        override fun write(src: ByteArray, timeoutMs: Int) {
            // A bulk transfer may send only part of the bytes, so the loop resends from the
            // offset: 100 bytes might go out as 64 and then 36.
            val connection = openConnection()
            var offset = 0
            while (offset < src.size) {
                val sent = connection.bulkTransfer(outEndpoint, src, offset, src.size - offset, timeoutMs)
                // A transfer that sends nothing or fails aborts the whole write, and the message
                // gives how many bytes had already gone out.
                if (sent <= 0) throw IOException("Write failed after $offset of ${src.size} bytes")
                offset += sent
            }
        }

        override fun read(dest: ByteArray, timeoutMs: Int): Int {
            val connection = openConnection()
            val request = readRequest ?: throw IOException("Port closed")
            // One bulk IN transfer of at most one packet.
            val buffer = ByteBuffer.wrap(dest, 0, minOf(dest.size, packetSize))
            if (!request.queue(buffer)) throw IOException("Read failed")
            try {
                // A null result from requestWait means the wait failed, which is reported as a
                // lost connection.
                connection.requestWait(timeoutMs.toLong()) ?: throw IOException("Connection lost")
            } catch (_: TimeoutException) {
                // On timeout the queued request is cancelled, and the untimed wait collects it
                // back so the same request can be queued by the next read.
                request.cancel()
                connection.requestWait()
            }
            return buffer.position()
        }

        override fun close() {
            // Closing an already closed port returns at once. outEndpoint and packetSize are left
            // set, but the next open overwrites them.
            val connection = this.connection ?: return
            this.connection = null
            readRequest?.close()
            readRequest = null
            dataInterface?.let { connection.releaseInterface(it) }
            dataInterface = null
        }

        private fun openConnection(): UsbDeviceConnection = connection ?: throw IOException("Port not open")
    }
}
