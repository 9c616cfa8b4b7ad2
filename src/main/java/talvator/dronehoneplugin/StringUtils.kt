/*
 * String helpers: empty to null, JSON parsing with any failure giving null, and camel case split
 * into words, so "batteryLow" gives "Battery Low".
 */
package talvator.dronehoneplugin

import org.json.JSONObject

fun String.nullIfEmpty(): String? = if (isEmpty()) null else this

fun String.toJsonObjectOrNull(): JSONObject? {
    return try {
        JSONObject(this)
    } catch (e: Exception) {
        null
    }
}

fun String.toSpacedWords(): String {
    val result = StringBuilder()
    for (char in this) {
        when {
            result.isEmpty() -> result.append(char.uppercase())
            char.isUpperCase() -> result.append(" ").append(char)
            else -> result.append(char)
        }
    }
    return result.toString()
}
