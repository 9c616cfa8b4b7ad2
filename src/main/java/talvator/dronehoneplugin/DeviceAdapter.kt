/*
 * Shows discovered devices in a RecyclerView fed by LiveData, redrawing the whole list on every
 * change. Each row gets a fresh DeviceViewModel at bind time. The view holder observes that
 * model's LiveData to update name, status, battery, connecting spinner and error text. Rebinding a
 * recycled holder first removes the observers on its previous model, so old data stops writing
 * into reused views. Tapping a row's info button passes its model to the optional callback.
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

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.galdetix.android.dronehone.plugin.RemoteIdResources

private const val TAG = "DiscoveredDevicesAdapter"

@SuppressLint("NotifyDataSetChanged")
internal class DeviceAdapter(private val stringProvider: StringProvider, private val knownDevices: LiveData<List<DiscoveredDevice>>, private val lifecycleOwner: LifecycleOwner, private val clickListener: ResultCallback?) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {
    init {
        // Any list change triggers a full rebind; the observer is tied to the owner's lifecycle
        // and is removed when that owner is destroyed.
        knownDevices.observe(lifecycleOwner, Observer { notifyDataSetChanged() })
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        Log.d(TAG, "Binding ViewHolder")

        // A position past the current list end binds nothing, leaving the holder showing its
        // previous content.
        knownDevices.value?.getOrNull(position)?.let {
            holder.bind(DeviceViewModel(stringProvider, it))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        Log.d(TAG, "Creating ViewHolder")

        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the row view itself.
        val view = layoutInflater.inflate(RemoteIdResources.LayoutRes.layout_device, parent, false)
        return DeviceViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Before the LiveData has a value the list has zero rows.
        return knownDevices.value?.size ?: 0
    }

    inner class DeviceViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(RemoteIdResources.IdRes.txtName)
        private val statusView: TextView = itemView.findViewById(RemoteIdResources.IdRes.txtStatus)
        private val batteryButton: Button = itemView.findViewById(RemoteIdResources.IdRes.imgBattery)
        private val connectingProgress : ProgressBar = itemView.findViewById(RemoteIdResources.IdRes.pbConnecting)
        private val batteryPercentView: TextView = itemView.findViewById(RemoteIdResources.IdRes.txtBatteryPercent)
        private val infoButton = itemView.findViewById<View>(RemoteIdResources.IdRes.btnInfo)
        private val errorView = itemView.findViewById<TextView>(RemoteIdResources.IdRes.txtError)
        // Each bind gets a new view model, so the previous one is kept to drop its observers.
        private var boundModel: DeviceViewModel? = null

        fun bind(viewModel: DeviceViewModel) {
            nameView.text = viewModel.name
            infoButton.setOnClickListener { onInfoClick(viewModel) }

            // Each field drops the old model's observers before observing the new one; without
            // this a recycled holder would be updated by two devices at once.
            boundModel?.statusText?.removeObservers(lifecycleOwner)
            viewModel.statusText.observe(lifecycleOwner, Observer { status ->
                statusView.text = status ?: ""
            })

            boundModel?.batteryText?.removeObservers(lifecycleOwner)
            viewModel.batteryText.observe(lifecycleOwner, Observer { batteryLevel ->
                Log.d(TAG, "Battery Level Changed: $batteryLevel")
                batteryPercentView.text = batteryLevel ?: ""
            })

            boundModel?.batteryIcon?.removeObservers(lifecycleOwner)
            viewModel.batteryIcon.observe(lifecycleOwner, Observer { resourceId ->
                batteryButton.isVisible = resourceId != null
                batteryButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resourceId?.let {
                        ResourcesCompat.getDrawable(itemView.context.resources, it, null)
                    },
                    null
                )
            })

            boundModel?.connectingState?.removeObservers(lifecycleOwner)
            viewModel.connectingState.observe(lifecycleOwner, Observer { isConnecting ->
                connectingProgress.isVisible = isConnecting == true
            })

            boundModel?.errorText?.removeObservers(lifecycleOwner)
            viewModel.errorText.observe(lifecycleOwner, Observer { error ->
                errorView.isVisible = !error.isNullOrBlank()
                errorView.text = error
            })
            // Kept last so the next bind can detach exactly these observers.
            boundModel = viewModel
        }

        private fun onInfoClick(
            viewModel: DeviceViewModel
        ) {
            // With no listener set, the tap does nothing.
            clickListener?.onDeviceSelected(viewModel)
        }
    }
}
