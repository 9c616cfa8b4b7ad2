package talvator.dronehoneplugin

import org.json.JSONObject

/**
 * Reads optional JSON values: a missing key, a JSON null or a value of another type gives null.
 */
object JsonValues {
    fun stringOrNull(json: JSONObject, key: String): String? =
        if (json.isNull(key)) null else json.opt(key) as? String

    /**
     * A double such as 2.9 truncates to 2; a quoted "5" is a String and gives null.
     */
    fun intOrNull(json: JSONObject, key: String): Int? =
        (json.opt(key) as? Number)?.toInt()

    fun doubleOrNull(json: JSONObject, key: String): Double? =
        (json.opt(key) as? Number)?.toDouble()

    fun booleanOrNull(json: JSONObject, key: String): Boolean? =
        json.opt(key) as? Boolean
}
