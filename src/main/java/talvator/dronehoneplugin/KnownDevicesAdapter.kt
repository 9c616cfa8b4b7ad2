/*
 * Shows the current list of discovered devices in a RecyclerView, one row per device with a name,
 * an add button, error text and a connecting spinner. The whole list is redrawn whenever the
 * LiveData list changes. Each bind wraps the device in a fresh DeviceViewModel and moves the row's
 * observers from the previous view model to the new one, all tied to the given lifecycle owner.
 * Pressing add calls connect on the view model bound last.
 */
package talvator.dronehoneplugin

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.dronehone.plugin.RemoteIdResources

@SuppressLint("NotifyDataSetChanged")
class KnownDevicesAdapter(
    private val stringProvider: StringProvider,
    private val availableDevices: LiveData<List<DiscoveredDevice>>,
    private val lifecycleOwner: LifecycleOwner,
) :
    RecyclerView.Adapter<KnownDevicesAdapter.DeviceViewHolder>() {

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(RemoteIdResources.IdRes.txtName)
        private val addButton: Button = itemView.findViewById(RemoteIdResources.IdRes.btnAddDevice)
        private val errorView: TextView = itemView.findViewById(RemoteIdResources.IdRes.txtError)
        private val progressBar: ProgressBar = itemView.findViewById(RemoteIdResources.IdRes.pbConnecting)

        /**
         * While connecting, the spinner takes the place of the add button and is indeterminate
         * because no progress values are shown.
         */
        private val updateConnecting = FunctionObserver<Boolean> { connecting ->
            if (connecting) {
                progressBar.visibility = View.VISIBLE
                addButton.visibility = View.GONE
                progressBar.isIndeterminate = true
                progressBar.isEnabled = true
            } else {
                progressBar.visibility = View.GONE
                addButton.visibility = View.VISIBLE
                progressBar.isEnabled = false
            }
        }
        /**
         * Driven by disconnectedFlag, so add is enabled only while that flag is true.
         */
        private val updateAddEnabled = FunctionObserver<Boolean> { addEnabled ->
            addButton.isEnabled = addEnabled
        }
        // Each bind gets a new view model, so the previous one is kept to drop its observers.
        private var boundDevice: DeviceViewModel? = null


        fun recycle() {

        }

        private fun onAddClick(device: DeviceViewModel, view: View) {
            device.connect()
        }

        /**
         * removeObservers(lifecycleOwner) drops every observer registered with that owner on the
         * old LiveData, not only this row's. On the first bind boundDevice is null and nothing is
         * removed.
         */
        fun bind(device: DeviceViewModel) {
            Log.d("KnownDevicesAdapter", "Binding To Device: ${device.name}")
            nameView.text = device.name
            boundDevice?.errorText?.removeObservers(lifecycleOwner)
            // Error text is observed, and a null value hides the error view like an empty one.
            device.errorText.observe(lifecycleOwner) { error ->
                if (error.isNullOrEmpty()) {
                    errorView.visibility = View.GONE
                } else {
                    errorView.visibility = View.VISIBLE
                    errorView.text = error
                }
            }
            boundDevice?.connectingState?.removeObservers(lifecycleOwner)
            // The same observer instances are reused on every bind, so only the LiveData they
            // watch changes.
            device.connectingState.observe(lifecycleOwner, updateConnecting)
            boundDevice?.disconnectedFlag?.removeObservers(lifecycleOwner)
            device.disconnectedFlag.observe(lifecycleOwner, updateAddEnabled)
            // Replaces the previous listener, so a click always reaches the view model bound most
            // recently.
            addButton.setOnClickListener { view ->
                onAddClick(device, view)
            }
            boundDevice = device
        }
    }

    /**
     * Registered at construction for the adapter's lifetime under the lifecycle owner; any
     * emission redraws every row.
     */
    init {
        availableDevices.observe(lifecycleOwner, FunctionObserver {
            notifyDataSetChanged()
        })
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        Log.d("KnownDevicesAdapter", "Binding ViewHolder")
        // A position past the list or a null list leaves the row showing its previous bind.
        val device = availableDevices.value?.getOrNull(position) ?: return
        holder.bind(DeviceViewModel(stringProvider, device))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        Log.d("KnownDevicesAdapter", "Creating ViewHolder")
        val view = LayoutInflater.from(parent.context)
            .inflate(RemoteIdResources.LayoutRes.layout_discovered_device, parent, false)
        return DeviceViewHolder(view)
    }

    override fun onViewRecycled(holder: DeviceViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    override fun getItemCount(): Int {
        // A list that has not been set yet gives zero rows.
        return availableDevices.value?.size ?: 0
    }
}
