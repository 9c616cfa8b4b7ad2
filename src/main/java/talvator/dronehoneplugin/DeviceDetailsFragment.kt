/*
 * Shows a details screen for one device held by a DeviceViewModel and lets the user connect,
 * disconnect, toggle auto-connect or forget it. onCreateView inflates the layout through the
 * plugin context and caches every view, and onViewCreated then subscribes to the view model's
 * device info, battery, connecting, connected and error values. Each value goes to a handler that
 * shows or hides rows or enables and disables buttons. Connect and disconnect go to the view
 * model, while auto-connect and forgetting go to the ScannerManager instance and are skipped when
 * getInstance() returns null. The lateinit view fields mean no handler may run before onCreateView
 * has assigned them.
 */
package talvator.dronehoneplugin

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galdetix.android.dronehone.plugin.R

/**
 * pluginContext, not the fragment's own context, is used to inflate the layout and resolve colors,
 * so plugin resources come from that context.
 */
class DeviceDetailsFragment internal constructor(
    private val pluginContext: Context,
    private val device: DeviceViewModel,
) : Fragment() {

    /**
     * Assigned only in onCreateView; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var txtLabelName: TextView
    private lateinit var txtName: TextView
    private lateinit var txtLabelMake: TextView
    private lateinit var txtMake: TextView
    private lateinit var txtLabelModel: TextView
    private lateinit var txtModel: TextView
    private lateinit var txtLabelSerialNumber: TextView
    private lateinit var txtSerialNumber: TextView
    private lateinit var txtLabelManufacturer: TextView
    private lateinit var txtManufacturer: TextView
    private lateinit var txtLabelBatteryPercentage: TextView
    private lateinit var txtBatteryPercentage: TextView
    private lateinit var switchAutoConnect: Switch
    private lateinit var btnDisconnect: Button
    private lateinit var btnForget: Button
    private lateinit var btnConnect: Button
    private lateinit var txtError: TextView


    /**
     * Removal is keyed by the address parameter, while the log uses device.name; the fragment is
     * popped even when getInstance() returns null and nothing was removed.
     */
    private fun forgetDevice(deviceAddress: String) {
        Log.d(LogTag.tag, "Forgetting device ${device.name}")

        ScannerManager.getInstance()?.removeKnownDevice(deviceAddress)

        parentFragmentManager.popBackStack()
    }

    private fun onDeviceChanged(deviceInfo: DeviceInfo?) {
        updateDeviceInfo(deviceInfo)
    }

    /**
     * Null or empty text hides both label and value, so "" hides the row while "80%" shows it with
     * that text.
     */
    private fun onBatteryChanged(batteryPercent: String?) {
        if(batteryPercent.isNullOrEmpty()) {
            txtLabelBatteryPercentage.visibility = View.GONE
            txtBatteryPercentage.visibility = View.GONE
        }
        else {
            txtBatteryPercentage.text = batteryPercent
            txtLabelBatteryPercentage.visibility = View.VISIBLE
            txtBatteryPercentage.visibility = View.VISIBLE
        }
    }

    private fun onForgetConfirmed(dialog: DialogInterface, which: Int) {
        forgetDevice(device.deviceAddress)
    }

    /**
     * While connecting, both buttons are disabled and the connect text is dimmed to textSubtle;
     * false restores white and re-enables both.
     */
    private fun onConnectingChanged(connecting: Boolean) {
        if(connecting){
            btnConnect.isEnabled = false
            btnDisconnect.isEnabled = false

            // Change the color of the button temporarily to indicate disabled state
            btnConnect.setTextColor(pluginContext.getColor(R.color.textSubtle))
        }
        else {
            btnConnect.isEnabled = true
            btnDisconnect.isEnabled = true

            // Change the color of the button back to normal
            btnConnect.setTextColor(pluginContext.getColor(R.color.white))
        }
    }

    private fun onErrorChanged(error: String?) {
        if (error.isNullOrEmpty()) {
            txtError.visibility = View.GONE
        } else {
            txtError.text = error
            txtError.visibility = View.VISIBLE
        }
    }

    /**
     * Exactly one of connect and disconnect is visible: connected shows only disconnect, otherwise
     * only connect.
     */
    private fun onConnectedChanged(connected: Boolean) {
        Log.d(LogTag.tag, "Is connected changed to $connected")
        if(connected) {
            btnConnect.visibility = View.GONE
            btnDisconnect.visibility = View.VISIBLE
        }
        else {
            btnConnect.visibility = View.VISIBLE
            btnDisconnect.visibility = View.GONE
        }
    }

    /**
     * Observes the same connectingState as onConnectingChanged, so it writes the same enabled
     * flags a second time but never touches text color.
     */
    private fun onConnectionEnabledChanged(connecting: Boolean) {
        if (connecting) {
            btnConnect.isEnabled = false
            btnDisconnect.isEnabled = false
        } else {
            btnConnect.isEnabled = true
            btnDisconnect.isEnabled = true
        }
    }

    /**
     * The choice is stored per device address; the listener is attached after isChecked is set in
     * onViewCreated, so the initial value is not written back.
     */
    private fun onAutoConnectChanged(buttonView: CompoundButton, isChecked: Boolean) {
        ScannerManager.getInstance()?.setAutoConnect(device.deviceAddress, isChecked)
    }

    /**
     * The name may be null when no device info has arrived yet; it only feeds the log, and the
     * connect call does not depend on it.
     */
    private fun onConnectClicked(v: View) {
        val deviceInfo = device.deviceInfo.value
        val deviceName = deviceInfo?.name
        Log.d(LogTag.tag, "Connecting to device $deviceName")

        device.connect()
    }

    private fun onDisconnectClicked(v: View) {
        val deviceInfo = device.deviceInfo.value
        val deviceName = deviceInfo?.name
        Log.d(LogTag.tag, "Disconnecting from device $deviceName")

        device.disconnect()
    }


    /**
     * Uses the fragment's own context rather than pluginContext; Cancel has a null listener, so it
     * just dismisses and nothing is forgotten.
     */
    private fun showForgetConfirmation(v: View) {
        AlertDialog.Builder(context)
            .setTitle("Forget Device")
            .setMessage("Are you sure you want to forget this device?")
            .setPositiveButton("Forget") { dialog, which ->
                onForgetConfirmed(dialog, which)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Each of the four rows shows only when its value is non-blank, so a make of "  " hides the
     * make row; the model row is fed from version and the manufacturer row from vendor.
     */
    private fun updateDeviceInfo(deviceInfo: DeviceInfo?) {
        Log.d(LogTag.tag, "Updating device info: $deviceInfo")

        val make = deviceInfo?.make
        if (!make.isNullOrBlank()) {
            txtLabelMake.visibility = View.VISIBLE
            txtMake.visibility = View.VISIBLE

            txtMake.text = make
        }
        else {
            txtLabelMake.visibility = View.GONE
            txtMake.visibility = View.GONE
        }

        val model = deviceInfo?.version
        if (!model.isNullOrBlank())  {
            txtLabelModel.visibility = View.VISIBLE
            txtModel.visibility = View.VISIBLE

            txtModel.text = model
        }
        else {
            txtLabelModel.visibility = View.GONE
            txtModel.visibility = View.GONE
        }

        val serialNumber = deviceInfo?.serialNumber
        if (!serialNumber.isNullOrBlank()) {
            txtLabelSerialNumber.visibility = View.VISIBLE
            txtSerialNumber.visibility = View.VISIBLE

            txtSerialNumber.text = serialNumber
        }
        else {
            txtLabelSerialNumber.visibility = View.GONE
            txtSerialNumber.visibility = View.GONE
        }

        val manufacturer = deviceInfo?.vendor
        if (!manufacturer.isNullOrBlank()) {
            txtLabelManufacturer.visibility = View.VISIBLE
            txtManufacturer.visibility = View.VISIBLE

            txtManufacturer.text = manufacturer
        }
        else {
            txtLabelManufacturer.visibility = View.GONE
            txtManufacturer.visibility = View.GONE
        }

        // The forget button is disabled only when info exists and is not removable, and nothing
        // here re-enables it if later info reports removable.
        if (deviceInfo != null && !deviceInfo.removable) {
            Log.d(LogTag.tag, "Device is not removable, disabling forget button")
            btnForget.setTextColor(pluginContext.getColor(R.color.textSubtle))
            btnForget.isEnabled = false
        } else if (deviceInfo?.removable == null) {
            Log.w(LogTag.tag, "Expecting device info, but it's null")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The plugin context's inflater resolves the layout from the plugin's resources; with a
        // null parent the root is not attached here and is returned for the fragment manager to
        // attach.
        val inflaterCtx: LayoutInflater = LayoutInflater.from(pluginContext)
        val root: View = inflaterCtx.inflate(R.layout.layout_device_details, null)

        txtLabelName = root.findViewById(R.id.txtLabelName)
        txtName = root.findViewById(R.id.txtName)
        txtLabelMake = root.findViewById(R.id.txtLabelMake)
        txtMake = root.findViewById(R.id.txtMake)
        txtLabelModel = root.findViewById(R.id.txtLabelModel)
        txtModel = root.findViewById(R.id.txtModel)
        txtLabelSerialNumber = root.findViewById(R.id.txtLabelSerialNumber)
        txtSerialNumber = root.findViewById(R.id.txtSerialNumber)
        txtLabelManufacturer = root.findViewById(R.id.txtLabelManufacturer)
        txtManufacturer = root.findViewById(R.id.txtManufacturer)
        txtLabelBatteryPercentage = root.findViewById(R.id.txtLabelBatteryPercent)
        txtBatteryPercentage = root.findViewById(R.id.txtBatteryPercent)
        switchAutoConnect = root.findViewById(R.id.swtichAutoConnect)
        btnDisconnect = root.findViewById(R.id.btnDisconnect)
        btnForget = root.findViewById(R.id.btnRemove)
        btnConnect = root.findViewById(R.id.btnConnect)
        txtError = root.findViewById(R.id.txtError)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The name is set once from device.name and is not observed, so later changes to it are
        // not shown.
        txtName.text = device.name

        // Every subscription is bound to viewLifecycleOwner, so it ends with this view rather than
        // with the fragment.
        device.deviceInfo.observe(viewLifecycleOwner, FunctionObserver {
            onDeviceChanged(
                it
            )
        })
        device.batteryText.observe(viewLifecycleOwner, FunctionObserver {
            onBatteryChanged(
                it
            )
        })
        device.connectingState.observe(viewLifecycleOwner, FunctionObserver {
            onConnectingChanged(
                it
            )
        })
        device.errorText.observe(viewLifecycleOwner, FunctionObserver { onErrorChanged(it) })
        device.connectedState.observe(viewLifecycleOwner, FunctionObserver {
            onConnectedChanged(
                it
            )
        })

        device.connectingState.observe(viewLifecycleOwner, FunctionObserver{
            onConnectionEnabledChanged(
                it
            )
        })

        // Defaults to unchecked when no ScannerManager instance is available.
        switchAutoConnect.isChecked =
            ScannerManager.getInstance()?.isAutoConnect(device.deviceAddress)
                ?: false
        switchAutoConnect.setOnCheckedChangeListener{ buttonView: CompoundButton, isChecked: Boolean ->
            onAutoConnectChanged(
                buttonView,
                isChecked
            )
        }

        btnConnect.setOnClickListener{ v -> onConnectClicked(v) }
        btnDisconnect.setOnClickListener{ v -> onDisconnectClicked(v) }

        // Visibility depends on isForgettable, while updateDeviceInfo may separately disable the
        // button, so both must allow it for a usable forget action.
        if (device.isForgettable) {
            btnForget.visibility = View.VISIBLE
            btnForget.setOnClickListener{ v -> showForgetConfirmation(v) }
        } else {
            btnForget.visibility = View.GONE
        }
    }
}
