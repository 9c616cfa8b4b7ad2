/*
 * Hosts the plugin's screens as child fragments in one container, starting with the UAS list as a
 * root that is never put on the back stack. Selecting a UAS or opening the device manager replaces
 * the container's content and pushes a back-stack entry; the back button shows only while entries
 * exist. deviceManagerShown links the device-manager click handler to popBackStack, so the
 * device-manager button stays hidden until the whole stack unwinds. The lateinit buttons are
 * assigned in onViewCreated, so showFragment and popBackStack need that to have run first.
 */
package talvator.dronehoneplugin

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.galdetix.android.dronehone.plugin.RemoteIdResources
import com.galdetix.android.maps.MapView

class PluginDropDownView(
    private val pluginContext: Context,
    private val scannerManager: ScannerManager,
    private val stringProvider: StringProvider,
    private val detectedUas: LiveData<List<DetectedUasViewModel>>,
    private val mapView: MapView
) : Fragment(RemoteIdResources.LayoutRes.layout_main)
{
    /**
     * Lets popBackStack restore the device-manager button only when the stack is empty, so details
     * pushed from the manager keep it hidden.
     */
    private var deviceManagerShown = false
    private lateinit var btnBack: View
    private lateinit var btnDeviceManager: Button

    /**
     * Device details go on top of the manager, so going back returns to the manager list.
     */
    private fun createDeviceManagerFragment(): Fragment
    {
        return DeviceManagerFragment(pluginContext, scannerManager, stringProvider) { selected ->
            showFragment(createDeviceDetailsFragment(selected), true)
        }
    }

    private fun createDeviceDetailsFragment(device: DeviceViewModel): Fragment
    {
        return DeviceDetailsFragment(pluginContext, device)
    }

    private fun createUasDetailsFragment(uas: DetectedUasViewModel): Fragment
    {
        return UasDetailsFragment(pluginContext, uas)
    }

    private fun createListFragment(): Fragment
    {
        return UasFragment(pluginContext, mapView, detectedUas) { selected ->
            showFragment(createUasDetailsFragment(selected), true)
        }
    }

    /**
     * Pops synchronously so the entry count read next is already current; returns whether anything
     * was popped, so a caller can tell if back was handled. Example: manager then details gives 2
     * entries; the first pop leaves 1 and back stays visible; the second leaves 0, hides back and
     * shows the device-manager button.
     */
    fun popBackStack(): Boolean
    {
        val popped = childFragmentManager.popBackStackImmediate()
        if (childFragmentManager.backStackEntryCount > 0)
        {
            btnBack.visibility = View.VISIBLE
        }
        else
        {
            btnBack.visibility = View.GONE
            if (deviceManagerShown)
            {
                deviceManagerShown = false
                btnDeviceManager.visibility = View.VISIBLE
            }
        }
        return popped
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // Inflates through pluginContext rather than the supplied inflater, and without attaching
        // to container.
        return LayoutInflater.from(pluginContext).inflate(RemoteIdResources.LayoutRes.layout_main, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        Log.d("DroneHoneFragment", "onViewCreated")

        btnDeviceManager = view.findViewById(RemoteIdResources.IdRes.btnAddDevice)
        btnDeviceManager.setOnClickListener {
            showFragment(createDeviceManagerFragment(), true)
            deviceManagerShown = true
            // INVISIBLE keeps the button's layout space, unlike GONE.
            btnDeviceManager.visibility = View.INVISIBLE
        }

        btnBack = view.findViewById(RemoteIdResources.IdRes.btnBack)
        btnBack.setOnClickListener {
            popBackStack()
        }
        // Covers a recreated view whose child back stack already holds entries.
        btnBack.visibility = if (childFragmentManager.backStackEntryCount > 0) View.VISIBLE else View.GONE

        // Not added to the back stack, so popping can never remove the list.
        showFragment(createListFragment(), false)
    }

    /**
     * commit is asynchronous, so backStackEntryCount rises only later; the back button is
     * therefore shown here directly.
     */
    private fun showFragment(fragment: Fragment, addToBackStack: Boolean)
    {
        val transaction = childFragmentManager.beginTransaction()
            .replace(RemoteIdResources.IdRes.fragmentHost, fragment)
        if (addToBackStack)
        {
            transaction.addToBackStack(null)
            btnBack.visibility = View.VISIBLE
        }
        transaction.commit()
    }
}
