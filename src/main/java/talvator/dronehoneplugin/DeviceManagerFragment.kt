/*
 * Shows two device lists from ScannerManager and keeps discovery running while the view exists.
 * onCreateView binds the known-device list to DeviceAdapter, which also gets the selection
 * callback, and binds the available list to KnownDevicesAdapter over the found devices.
 * onViewCreated then observes the scanning state. Each time scanning turns false, a new scan is
 * requested with a delay that keeps starts at least discoveryDelayMs apart; while it is true, an
 * indeterminate progress bar is shown. onDestroyView detaches the observer before stopping the
 * scan.
 */
package talvator.dronehoneplugin

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.dronehone.plugin.RemoteIdResources
import kotlin.math.max

class DeviceManagerFragment(
    private val pluginContext: Context,
    private val scannerManager: ScannerManager,
    private val stringProvider: StringProvider,
    private val deviceSelector: ResultCallback?
) : Fragment() {

    private lateinit var knownDevicesRecycler: RecyclerView
    private lateinit var availableDevicesRecycler: RecyclerView
    private lateinit var scanProgressBar: ProgressBar

    /**
     * Time of the last scan request. Zero means none has been requested yet, so the first restart
     * has no delay.
     */
    private var lastDiscoveryTime: Long = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates through pluginContext instead of the supplied inflater, so the layout and ids
        // from RemoteIdResources resolve against that context's resources.
        val inflaterWithThemeAppliedContext = LayoutInflater.from(pluginContext)
        val rootView =
            inflaterWithThemeAppliedContext.inflate(RemoteIdResources.LayoutRes.layout_device_manager, container, false)
        scanProgressBar = rootView.findViewById(RemoteIdResources.IdRes.pbScanning)

        knownDevicesRecycler = rootView.findViewById(RemoteIdResources.IdRes.recyclerKnownDevices)
        knownDevicesRecycler.layoutManager = LinearLayoutManager(pluginContext)

        availableDevicesRecycler = rootView.findViewById(RemoteIdResources.IdRes.recyclerAvailableDevices)
        availableDevicesRecycler.layoutManager = LinearLayoutManager(pluginContext)

        val foundAdapter = KnownDevicesAdapter(stringProvider, scannerManager.getFoundDevices(), viewLifecycleOwner)
        availableDevicesRecycler.adapter = foundAdapter // Bind found devices adapter

        val knownAdapter = DeviceAdapter(stringProvider, scannerManager.getKnownDevices(), viewLifecycleOwner, deviceSelector)
        knownDevicesRecycler.adapter = knownAdapter

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        scannerManager.getScanning().observe(viewLifecycleOwner, ::onScanningChanged)
    }


    private fun onScanningChanged(scanning: Boolean) {
        if (!scanning) {
            // Example: a request made at 10,000 ms that ends at 10,300 ms gives 1000 - 300 = 700
            // ms of delay. One ending at 11,500 ms gives -500, which is clamped to 0.
            val delayMillis = if (lastDiscoveryTime == 0L) {
                 0L
            } else {
                max(0L, DeviceManagerConstants.discoveryDelayMs - (System.currentTimeMillis() - lastDiscoveryTime))
            }
            lastDiscoveryTime = System.currentTimeMillis()

            Log.d(DeviceManagerConstants.logTag, "Kicking off discovery again")

            scanProgressBar.visibility = View.GONE
            // Delay the next scan so that discovery runs stay at least the discovery delay apart
            scannerManager.startScan(delayMillis)
        } else {
            scanProgressBar.visibility = View.VISIBLE
            scanProgressBar.isIndeterminate = true
            scanProgressBar.isEnabled = true
        }
    }

    override fun onDestroyView() {
        // The observer is removed first, so a scanning change caused by stopScan cannot reach
        // onScanningChanged and request another scan.
        scannerManager.getScanning().removeObservers(viewLifecycleOwner)
        scannerManager.stopScan()
        super.onDestroyView()
    }
}
