/*
 * Defines a pager with two tabs and gives each tab a title. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
 * lets only the visible page's fragment reach the resumed state.
 */
package talvator.dronehoneplugin

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.galdetix.android.maps.MapView

class DroneHonePagerAdapter
constructor(
    private val mapView: MapView,
    private val pluginContext: Context,
    fragmentManager: FragmentManager)
: FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return 2
    }

    override fun getItem(position: Int): Fragment {
        throw NotImplementedError()
    }

    // getCount limits the pager to positions 0 and 1. Any other position falls through to
    // "Unknown".
    override fun getPageTitle(position: Int): CharSequence {
        return when(position) {
            0 -> "UAS"
            1 -> "DroneHone"
            else -> "Unknown"
        }
    }
}
