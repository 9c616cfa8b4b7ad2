/*
 * Holds descriptive fields for a detected device and builds them from a JSON object. create
 * returns null when a required value is absent, so callers must handle a missing result.
 */
package talvator.dronehoneplugin

import org.json.JSONObject

data class DeviceInfo(
    val id: String,
    val name: String,
    val make: String,
    val version: String,
    val serialNumber: String,
    val vendor: String,
    val removable: Boolean
) {
    companion object {

        /**
         * Version and manufacturer are required. The name comes from the argument or else from
         * "deviceName", and null is returned if neither is present. serialNumber and make default
         * to "".
         */
        fun create(id: String, name: String?, json: JSONObject, removable: Boolean = true): DeviceInfo? {
            val version = JsonValues.stringOrNull(json, "version") ?: return null
            val manufacturer = JsonValues.stringOrNull(json, "manufacturer") ?: return null
            val serialNum = json.optString("serialNumber", "")
            val make = JsonValues.stringOrNull(json, "make") ?: ""
            val devName = name ?: JsonValues.stringOrNull(json, "deviceName") ?: return null

            return DeviceInfo(id, devName, make, version, serialNum, manufacturer, removable)
        }
    }
}
