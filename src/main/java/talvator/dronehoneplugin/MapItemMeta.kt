/*
 * Typed wrappers over the meta-data calls of am, with one setter and one getter per value type.
 * Each setter picks the typed setMeta call or removeMetaData, and each getter asks hasMetaValue
 * before reading. Enums travel as their constant name through the string pair.
 */
package talvator.dronehoneplugin

import com.galdetix.android.maps.am

// A null value removes the key; getters return null when the key is missing.
fun am.setEnumMetaValue(key: String, value: Enum<*>?) {
    if (value != null) {
        setMetaString(key, value.name)
    } else {
        removeMetaData(key)
    }
}

fun am.setBooleanMetaValue(key: String, value: Boolean?) {
    if (value != null) {
        setMetaBoolean(key, value)
    } else {
        removeMetaData(key)
    }
}

fun am.setDoubleMetaValue(key: String, value: Double?) {
    if (value != null) {
        setMetaDouble(key, value)
    } else {
        removeMetaData(key)
    }
}

fun am.setIntegerMetaValue(key: String, value: Int?) {
    if (value != null) {
        setMetaInteger(key, value)
    } else {
        removeMetaData(key)
    }
}

fun am.setLongMetaValue(key: String, value: Long?) {
    if (value != null) {
        setMetaLong(key, value)
    } else {
        removeMetaData(key)
    }
}

fun am.setStringMetaValue(key: String, value: String?) {
    if (value != null) {
        setMetaString(key, value)
    } else {
        removeMetaData(key)
    }
}

/**
 * Reads the constant name written by setEnumMetaValue. enumValueOf throws IllegalArgumentException
 * if that name is not a constant of T, for example after a constant is renamed.
 */
inline fun <reified T: Enum<T>> am.getEnumMetaValue(key: String): T? {
    val stringVal = getStringMetaValue(key) ?: return null
    return enumValueOf<T>(stringVal)
}

/**
 * Presence comes from hasMetaValue, not from the stored value, so a stored false comes back as
 * false rather than null. The same holds for 0 in the numeric getters below.
 */
fun am.getBooleanMetaValue(key: String): Boolean? {
    return if (hasMetaValue(key)) {
        getMetaBoolean(key, false)
    } else {
        null
    }
}

fun am.getDoubleMetaValue(key: String): Double? {
    return if (hasMetaValue(key)) {
        getMetaDouble(key, 0.0)
    } else {
        null
    }
}

fun am.getIntegerMetaValue(key: String): Int? {
    return if (hasMetaValue(key)) {
        getMetaInteger(key, 0)
    } else {
        null
    }
}

fun am.getLongMetaValue(key: String): Long? {
    return if (hasMetaValue(key)) {
        getMetaLong(key, 0)
    } else {
        null
    }
}

fun am.getStringMetaValue(key: String): String? {
    return if (hasMetaValue(key)) {
        getMetaString(key, "")
    } else {
        null
    }
}
