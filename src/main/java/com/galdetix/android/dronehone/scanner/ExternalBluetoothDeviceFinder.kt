/*
 * Reports classic and dual-mode Bluetooth devices to a listener as scanners. Devices come from two
 * sources: discovery broadcasts delivered to onReceive, and a background loop that re-reads the
 * bonded list every 3 seconds. start registers the receiver, begins discovery and launches that
 * loop. stop unregisters the receiver, cancels and joins the loop, then cancels discovery. Both
 * sources go through processDevice, which filters by type, records the address, requests an SDP
 * fetch and notifies the listener.
 */
package com.galdetix.android.dronehone.scanner

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.ContextCompat

import java.util.concurrent.ConcurrentHashMap

import talvator.dronehoneplugin.BluetoothDeviceScanner
import talvator.dronehoneplugin.DeviceEventListener
import talvator.dronehoneplugin.DeviceFinder
import talvator.dronehoneplugin.ReceiverRegistry

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Finds Bluetooth devices through discovery and the bonded device list
 */
class ExternalBluetoothDeviceFinder (
    private val context: Context,
    private val bluetoothManager: BluetoothManager,
    private val receiverRegistry: ReceiverRegistry
) : BroadcastReceiver(), DeviceFinder {
    private var listener: DeviceEventListener? = null
    private var scanJob: Job? = null
    /**
     * Shared by onReceive and the IO loop, so it is a concurrent set. Membership is only logged,
     * so a known address is still dispatched again and every loop pass re-reports each bonded
     * supported device.
     */
    private val foundAddresses: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val scope = CoroutineScope(Dispatchers.IO)

    @SuppressLint("MissingPermission")
    private fun processDevice(device: BluetoothDevice) {
        Log.d("DH-ExternalBluetoothDeviceFinder", "Already found: " + foundAddresses.contains(device.address))

        // DEVICE_TYPE_LE is the only type not listed, so LE-only devices leave here without being
        // recorded or dispatched.
        val supportedType = device.type == BluetoothDevice.DEVICE_TYPE_CLASSIC ||
                device.type == BluetoothDevice.DEVICE_TYPE_UNKNOWN ||
                device.type == BluetoothDevice.DEVICE_TYPE_DUAL
        Log.d("DH-ExternalBluetoothDeviceFinder", "Supported Device Type: $supportedType")
        if (!supportedType)
            return
        foundAddresses.add(device.address)
        // The SDP query runs asynchronously and its result arrives as a separate broadcast that
        // this receiver is not registered for, so dispatch does not wait for it.
        device.fetchUuidsWithSdp()
        Log.d("DH-ExternalBluetoothDeviceFinder", "Dispatching found device")
        val scanner = BluetoothDeviceScanner.create(device)
        // With no listener set, the new scanner is dropped.
        listener?.onDeviceFound(scanner)
    }

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == BluetoothDevice.ACTION_FOUND) {
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            // Discovered devices without a name are ignored here, while bonded devices reach
            // processDevice through the loop whatever their name.
            if (device?.name != null) {
                Log.d("DH-ExternalBluetoothDeviceFinder", "Found device: ${device.name}")
                processDevice(device)
            }
        }
    }

    override fun setListener(listener: DeviceEventListener?) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    override fun stop() {
        // Without BLUETOOTH_SCAN nothing is undone: the receiver stays registered and the loop
        // keeps running.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
            receiverRegistry.unregisterReceiver(this)
            // The loop is over before discovery is cancelled, so it cannot restart discovery.
            runBlocking { scanJob?.cancelAndJoin() }
            bluetoothManager.adapter.cancelDiscovery()
        }
    }

    @SuppressLint("MissingPermission")
    override fun start(): Boolean {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
            scanJob?.cancel()
            receiverRegistry.registerReceiver(this, BluetoothDevice.ACTION_FOUND)
            // Discovery ends on its own after a while; the loop below starts it again whenever the
            // adapter reports it idle.
            bluetoothManager.adapter.startDiscovery()
            scanJob = scope.launch {
                while (isActive) {
                    // infinite device discover
                    if (!bluetoothManager.adapter.isDiscovering) {
                        Log.d("DH-ExternalBluetoothDeviceFinder", "Restarting discovery")
                        bluetoothManager.adapter.startDiscovery()
                    }
                    // Polled on every pass. For example, with three bonded classic devices the
                    // listener gets three onDeviceFound calls every 3 seconds until stop.
                    val devices = bluetoothManager.adapter.bondedDevices
                    for (device in devices) {
                        Log.d("DH-ExternalBluetoothDeviceFinder", "Found potential device: ${device.name}")
                        processDevice(device)
                    }
                    // delay is also a cancellation point, so cancelAndJoin in stop returns within
                    // one pass plus at most this wait.
                    delay(3000)
                }
            }
            return true
        }
        // Only reached when BLUETOOTH_SCAN is missing; nothing has been registered or started.
        return false
    }
}
