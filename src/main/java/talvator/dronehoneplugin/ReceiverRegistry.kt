package talvator.dronehoneplugin

import android.content.BroadcastReceiver

/**
 * Registers broadcast receivers for a single intent action.
 */
interface ReceiverRegistry {
    fun registerReceiver(receiver: BroadcastReceiver, intentAction: String)
    fun unregisterReceiver(receiver: BroadcastReceiver)
}
