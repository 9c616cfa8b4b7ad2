/*
 * Checks the plug-in's lifecycle inside the example host. Start registers one RemoteIdComponent,
 * the tool, the "__dh-uas" handler value and a ScannerManager instance. Stop removes each of
 * these, so a later start builds fresh ones and the pane can be shown again. The second test calls
 * onCreate and onDestroy directly on a host that was never started, and expects no ScannerManager
 * to exist afterwards.
 */
package com.galdetix.android.dronehone.plugin

import android.content.Intent
import atak.core.ao
import com.galdetix.android.dronehone.RemoteIdComponent
import com.galdetix.android.dronehone.example.ExampleHost
import com.galdetix.android.dropdown.DropDownReceiver
import com.galdetix.android.ipc.AtakBroadcast
import com.galdetix.android.maps.ak
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import talvator.dronehoneplugin.PluginDropDownView
import talvator.dronehoneplugin.ScannerManager

@RunWith(RobolectricTestRunner::class)
class PluginStartTest {
    @Test
    fun startRegistersThroughTheHostAndStopUndoesItForTheNextStart() {
        val host = ExampleHost()
        host.start()
        assertTrue(host.components.single() is RemoteIdComponent)
        assertTrue(host.tool is RemoteIdPluginTool)
        // The detail key is looked for among the values of the registered handlers, and must be
        // gone after stop.
        assertTrue("__dh-uas" in ao.a().handlers().values)
        val firstScanners = ScannerManager.getInstance()
        assertNotNull(firstScanners)
        host.selectTool()
        assertTrue(DropDownReceiver.shown()?.fragment is PluginDropDownView)

        host.stop()
        assertTrue(host.components.isEmpty())
        // the pane's receiver no longer listens for items in any group
        val itemListeners = ak::class.java.getDeclaredField("itemListeners").apply { isAccessible = true }
        assertTrue(host.mapView.rootGroup.allGroups().all { (itemListeners.get(it) as Set<*>).isEmpty() })
        assertNull(host.tool)
        assertFalse("__dh-uas" in ao.a().handlers().values)
        assertNull(ScannerManager.getInstance())
        // After stop, a SHOW_PLUGIN broadcast must not bring the pane back.
        AtakBroadcast.getInstance().sendBroadcast(Intent("com.galdetix.android.dronehone.SHOW_PLUGIN"))
        host.idle()
        assertNull(DropDownReceiver.shown())

        host.start()
        // A different ScannerManager instance after the restart shows that stop cleared the held
        // instance instead of keeping the old one.
        assertNotSame(firstScanners, ScannerManager.getInstance())
        host.selectTool()
        assertTrue(DropDownReceiver.shown()?.fragment is PluginDropDownView)
        host.stop()
    }

    @Test
    fun withoutAMapViewNothingIsSetUpAndStopStillSucceeds() {
        val host = ExampleHost()
        val component = RemoteIdComponent()
        component.onCreate(host.pluginContext, Intent(), null)
        component.onDestroy(host.pluginContext, null)
        assertNull(ScannerManager.getInstance())
    }
}

/**
 * Returns this group followed by allGroups of each element of h(), in pre-order, so groups at any
 * depth are included.
 */
private fun ak.allGroups(): List<ak> = listOf(this) + h().flatMap { it.allGroups() }
