package talvator.dronehoneplugin

/**
 * Matches by ordinal; with lastIfNotFound true an unmatched value yields the last entry instead of
 * null, so enums need at least one entry.
 */
inline fun <reified T : Enum<T>> lastEnumByte(byteValue: Byte, lastIfNotFound: Boolean = false) : T? {
    return enumValues<T>().find {
        it.ordinal == byteValue.toInt()
    } ?: run {
        if (lastIfNotFound) {
            enumValues<T>().last()
        } else {
            null
        }
    }
}

inline fun <reified T : Enum<T>> lastEnumInt(intValue: Int, lastIfNotFound: Boolean = false) : T? {
    return enumValues<T>().find {
        it.ordinal == intValue
    } ?: run {
        if (lastIfNotFound) {
            enumValues<T>().last()
        } else {
            null
        }
    }
}
