/*
 * Mirrors one discovered device's connection, battery and error state into LiveData for a UI, and
 * forwards connect and disconnect requests to the device. Construction seeds each value from the
 * device's current state, registers itself as error, connection and battery listener, then replays
 * any stored battery level and error through the same handlers that later callbacks use. After
 * that, only the device's callbacks write the values: the connected, disconnected, failed and
 * connecting callbacks each post several related values together. All writes use postValue, so
 * callbacks may arrive on any thread and observers receive the values on the main thread.
 */
package talvator.dronehoneplugin

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.galdetix.android.dronehone.plugin.RemoteIdResources

import kotlin.math.roundToInt

class DeviceViewModel(
    private val stringProvider: StringProvider,
    private val uasScanner: DiscoveredDevice,
) : ViewModel(),
    DeviceErrorListener,
    DeviceConnectionListener,
    DeviceRssiListener {
    private val deviceId: String = uasScanner.id

    val deviceAddress: String = uasScanner.id

    val name: String = uasScanner.name

    /**
     * Read once at construction; it does not follow later changes to the device's reconnectable
     * state.
     */
    val isForgettable: Boolean = uasScanner.isReconnectable()

    private val connectedLive = MutableLiveData<Boolean>(uasScanner.isConnected())

    val connectedState: LiveData<Boolean> = connectedLive

    private val connectingLive = MutableLiveData<Boolean>(uasScanner.isConnecting())

    val connectingState: LiveData<Boolean> = connectingLive

    private val errorLive = MutableLiveData<String>(null)

    private val errorState: LiveData<String> = errorLive

    private val deviceInfoLive = MutableLiveData<DeviceInfo>(uasScanner.connection)

    private val deviceInfoState: MutableLiveData<DeviceInfo> = deviceInfoLive

    private val batteryTextLive = MutableLiveData<String>(null)

    private val batteryTextState: LiveData<String> = batteryTextLive

    private val batteryIconLive = MutableLiveData<Int?>(null)

    private val batteryIconState: LiveData<Int?> = batteryIconLive

    /**
     * Starts true only when the device is neither connected nor connecting, and is later set by
     * the connect, disconnect and failure callbacks.
     */
    private val disconnectedLive =
        MutableLiveData<Boolean>(!uasScanner.isConnected() && !uasScanner.isConnecting())

    val disconnectedState: LiveData<Boolean> = disconnectedLive

    private val connectedFlagLive = MutableLiveData<Boolean>(uasScanner.isConnected())

    private val disconnectedFlagState: LiveData<Boolean> = disconnectedState

    private val statusLive = MutableLiveData<String>(null)

    private val statusState: LiveData<String> = statusLive

    val batteryIcon: LiveData<Int?>
        get() = batteryIconState

    val batteryText: LiveData<String>
        get() = batteryTextState

    val disconnectedFlag: LiveData<Boolean>
        get() = disconnectedFlagState

    val statusText: LiveData<String>
        get() = statusState

    val deviceInfo: MutableLiveData<DeviceInfo>
        get() = deviceInfoState

    val errorText: LiveData<String>
        get() = errorState

    val serialNumber: String
        get() = deviceId

    init {
        uasScanner.addErrorListener(this)
        uasScanner.addConnectionListener(this)
        uasScanner.addBatteryListener(this)
        // The stored battery level is replayed as a battery level, and any stored error is replayed
        // the same way, so the initial state matches later updates.
        val batteryLevel = uasScanner.batteryLevel
        if (batteryLevel != null) {
            onBatteryLevelChanged(uasScanner, batteryLevel.toInt())
        }
        val errorState = uasScanner.errorState
        if (errorState != null) {
            onDeviceError(uasScanner, errorState)
        }
        // The initial status prefers connected over connecting when both report true, and falls
        // back to the disconnected text otherwise.
        statusLive.postValue(
            if (uasScanner.isConnected()) {
                stringProvider.getString(RemoteIdResources.StringRes.connected)
            } else if (uasScanner.isConnecting()) {
                stringProvider.getString(RemoteIdResources.StringRes.connecting)
            } else {
                stringProvider.getString(RemoteIdResources.StringRes.disconnected)
            }
        )
    }

    /**
     * A null error is ignored; any other value is handled as a failed connection, so the UI shows
     * the disconnected state together with the error message.
     */
    override fun onDeviceError(device: DiscoveredDevice, errorState: DeviceErrorType?) {
        if (errorState != null) {
            onDeviceFailedToConnect(device, errorState)
        }
    }

    /**
     * Rounds the level to the nearest multiple of 25 to pick an icon: 62 gives 2.48, rounds to 2
     * and shows the 50 icon, while 88 gives 3.52 and shows 100. Integer levels from -12 to 112
     * land on an icon; anything outside, such as 113 rounding to 125, clears the icon and logs an
     * error. The text always shows the raw value with a percent sign.
     */
    override fun onBatteryLevelChanged(device: DiscoveredDevice, batteryLevel: Int) {
        when ((batteryLevel.toDouble() / 25.0).roundToInt() * 25) {
            100 -> batteryIconLive.postValue(RemoteIdResources.DrawableRes.ic_battery_100)
            75 -> batteryIconLive.postValue(RemoteIdResources.DrawableRes.ic_battery_75)
            50 -> batteryIconLive.postValue(RemoteIdResources.DrawableRes.ic_battery_50)
            25 -> batteryIconLive.postValue(RemoteIdResources.DrawableRes.ic_battery_25)
            0 -> batteryIconLive.postValue(RemoteIdResources.DrawableRes.ic_battery_0)
            else -> {
                Log.e("UasScannerViewModel", "Error finding battery level for: $batteryLevel")
                batteryIconLive.postValue(null)
            }
        }
        batteryTextLive.postValue("$batteryLevel%")
    }

    /**
     * Resets every state flag to disconnected and clears the error and battery values; device info
     * keeps its last value.
     */
    override fun onDeviceDisconnected(disconnectedDevice: DiscoveredDevice) {
        Log.d("UasScannerViewModel", "OnDeviceDisconnected: ${disconnectedDevice.name}")
        connectingLive.postValue(false)
        connectedLive.postValue(false)
        disconnectedLive.postValue(true)
        connectedFlagLive.postValue(false)
        statusLive.postValue(stringProvider.getString(RemoteIdResources.StringRes.disconnected))
        errorLive.postValue(null)
        batteryIconLive.postValue(null)
        batteryTextLive.postValue(null)
    }

    /**
     * Only asks the device to disconnect; this view model changes its values from the listener
     * callbacks, not here.
     */
    fun disconnect() {
        uasScanner.disconnect()
    }

    /**
     * Marks the device connected, clears any error and publishes the device info delivered with
     * the event; battery values are left to the battery listener.
     */
    override fun onDeviceConnected(
        discoveredDevice: DiscoveredDevice,
        deviceInfo: DeviceInfo,
    ) {
        Log.d("UasScannerViewModel", "OnDeviceConnected: ${discoveredDevice.name}")
        connectingLive.postValue(false)
        connectedLive.postValue(true)
        disconnectedLive.postValue(false)
        connectedFlagLive.postValue(true)
        statusLive.postValue(stringProvider.getString(RemoteIdResources.StringRes.connected))
        errorLive.postValue(null)
        deviceInfoLive.postValue(deviceInfo)
    }

    override fun onDeviceFailedToConnect(discoveredDevice: DiscoveredDevice, errorState: DeviceErrorType) {
        Log.d("UasScannerViewModel", "OnDeviceFailedToConnect: ${discoveredDevice.name} with error: $errorState")
        connectingLive.postValue(false)
        connectedLive.postValue(false)
        disconnectedLive.postValue(true)
        connectedFlagLive.postValue(false)
        statusLive.postValue(stringProvider.getString(RemoteIdResources.StringRes.disconnected))
        batteryIconLive.postValue(null)
        batteryTextLive.postValue(null)

        // The when is used as a value and has no else branch, so it must cover every
        // DeviceErrorType; a new error type will not compile until it gets a message here.
        val errorMessage =
            when (errorState) {
                DeviceErrorType.InadequatePermissions -> stringProvider.getString(RemoteIdResources.StringRes.error_inadequate_permissions)
                DeviceErrorType.DeviceError -> stringProvider.getString(RemoteIdResources.StringRes.error_device_error)
                DeviceErrorType.DeviceNotFound -> stringProvider.getString(RemoteIdResources.StringRes.error_device_not_found)
                DeviceErrorType.InvalidRadioState -> stringProvider.getString(RemoteIdResources.StringRes.error_invalid_radio_state)
            }
        errorLive.postValue(errorMessage)
    }

    /**
     * Only the connecting flag, status and error change here; the connected and disconnected flags
     * keep their values until a connect, disconnect or failure callback arrives.
     */
    override fun onIsDeviceConnectingChanged(discoveredDevice: DiscoveredDevice, isConnecting: Boolean) {
        Log.d("UasScannerViewModel", "onIsDeviceConnectingChanged: $isConnecting")
        connectingLive.postValue(isConnecting)
        statusLive.postValue(stringProvider.getString(RemoteIdResources.StringRes.connecting))
        errorLive.postValue(null)
    }

    /**
     * Like disconnect, only forwards the request; the state follows from the device's callbacks.
     */
    fun connect() {
        uasScanner.connect()
    }
}
