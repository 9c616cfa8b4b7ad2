/*
 * Shows detected UAS in a RecyclerView and switches a searching message on or off by whether the
 * list is empty. The view is inflated through the plugin's Context. The adapter gets the same
 * LiveData and the view lifecycle owner, so it follows the list by itself. The fragment observes
 * the LiveData only to toggle the message.
 */
package talvator.dronehoneplugin

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galdetix.android.dronehone.plugin.R
import com.galdetix.android.maps.MapView
import com.galdetix.coremap.log.Log

private const val TAG = "UasFragment"

class UasFragment(
    private val pluginContext: Context,
    private val mapView: MapView,
    private val detectedUas: LiveData<List<DetectedUasViewModel>>,
    private val listener: MessageListener?
) : Fragment() {

    /**
     * Both are assigned in onCreateView, and updateVisibility runs only from the observer added in
     * onViewCreated, which comes after, so they are set by then.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchingText: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "Creating view")

        val pluginInflater = LayoutInflater.from(pluginContext)
        val view =
            pluginInflater.inflate(R.layout.layout_discovered_uas, null)

        recyclerView = view.findViewById(R.id.lstUas)
        searchingText = view.findViewById(R.id.txtSearching)

        recyclerView.layoutManager = LinearLayoutManager(pluginContext)
        recyclerView.adapter =
            DiscoveredUasAdapter(mapView, detectedUas, viewLifecycleOwner, listener)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        detectedUas.removeObservers(this)
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView")
        super.onDestroyView()
        detectedUas.removeObservers(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated")
        val onChanged = { devices: List<DetectedUasViewModel> ->
            updateVisibility(devices)
        }
        // Observing with the view's lifecycle owner delivers the current list once the view is
        // active, so the message is right at once, and stops delivery after the view is destroyed.
        detectedUas.observe(viewLifecycleOwner, FunctionObserver(onChanged))
    }

    private fun updateVisibility(devices: List<DetectedUasViewModel>) {
        Log.d(TAG, "Detected UAS Changed (" + devices.size + ")")
        // An empty list shows the message, and a list of 3 hides it with GONE, so it takes no
        // layout space.
        val noResults = devices.isEmpty()
        if (!noResults) {
            searchingText.visibility = View.GONE
        } else {
            searchingText.visibility = View.VISIBLE
        }
    }
}
