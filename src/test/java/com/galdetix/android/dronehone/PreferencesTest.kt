/*
 * Opens the plug-in's settings screen in the example host and checks that the auto_broadcast
 * preference decides whether detection updates are sent as events. PluginRun starts the host and
 * counts only events dispatched after it started, and @After stops the host after each test.
 */
package com.galdetix.android.dronehone

import android.preference.CheckBoxPreference
import android.widget.ListView
import com.galdetix.app.preferences.ToolsPreferenceFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import talvator.dronehoneplugin.DroneHonePreferenceFragment

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val run = PluginRun()

    @After
    fun stop() = run.stop()

    @Test
    fun preferencesScreen() {
        val entry = ToolsPreferenceFragment.entries().single { it.key == "DroneHonePrefs" }
        assertEquals("Drone Hone", entry.title)
        val screen = entry.fragment as DroneHonePreferenceFragment
        // commitNow attaches the fragment at once, and idle() lets its preferences and list view
        // be built before they are looked up.
        run.host.activity.fragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        run.host.idle()
        assertNotNull(screen.findPreference("stale_out_duration"))
        val autoBroadcast = screen.findPreference("auto_broadcast") as CheckBoxPreference

        run.report(DRONE)
        assertEquals(1, run.sent("drone-7").size)

        // the user unticks "auto_broadcast": the next update is not sent
        screen.view!!.findViewById<ListView>(android.R.id.list).performItemClick(null, 0, 0)
        assertFalse(autoBroadcast.isChecked)
        run.report(DRONE_AGAIN)
        // The map item still takes the new remoteId as its title while the sent count stays at 1.
        // Turning broadcast off stops sending but not the local map update.
        assertEquals("RID-9", run.item("drone-7")!!.title)
        assertEquals(1, run.sent("drone-7").size)
    }
}
