/*
 * Walks the plug-in's drop-down pane through show, hide, show again, a nested screen and two back
 * presses in one example host. Selecting the tool shows the pane, and a HIDE_PLUGIN broadcast
 * hides it without replacing it. Back presses first pop the pane's child fragment back stack and
 * only then close the pane.
 */
package com.galdetix.android.dronehone.plugin

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.dronehone.example.ExampleHost
import com.galdetix.android.dropdown.DropDownReceiver
import com.galdetix.android.ipc.AtakBroadcast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import talvator.dronehoneplugin.PluginDropDownView

@RunWith(RobolectricTestRunner::class)
class PaneTest {
    @Test
    fun toolShowsThePaneHideHidesItAndBackPopsThenCloses() {
        val host = ExampleHost()
        host.start()
        host.selectTool()
        // This object is kept so the later assertSame can prove that popping the back stack leaves
        // the same pane shown.
        val pane = DropDownReceiver.shown()!!
        val view = pane.fragment as PluginDropDownView
        assertNotNull(view.requireView().findViewById<RecyclerView>(RemoteIdResources.IdRes.lstUas))
        assertTrue(pane.isVisible)

        // The broadcast is delivered on the looper, so idle() must run before visibility is
        // checked.
        AtakBroadcast.getInstance().sendBroadcast(Intent("com.galdetix.android.dronehone.HIDE_PLUGIN"))
        host.idle()
        assertFalse(pane.isVisible)

        host.selectTool()
        val shown = pane.fragment as PluginDropDownView
        // The add-device button is expected to push exactly one child fragment.
        shown.requireView().findViewById<View>(RemoteIdResources.IdRes.btnAddDevice).performClick()
        host.idle()
        assertEquals(1, shown.childFragmentManager.backStackEntryCount)
        assertTrue(host.pressBack())
        assertEquals(0, shown.childFragmentManager.backStackEntryCount)
        assertSame(pane, DropDownReceiver.shown())
        // With the back stack empty, the back press is not consumed and the pane closes, so
        // shown() is null afterwards.
        assertFalse(host.pressBack())
        assertNull(DropDownReceiver.shown())
        host.stop()
    }
}
