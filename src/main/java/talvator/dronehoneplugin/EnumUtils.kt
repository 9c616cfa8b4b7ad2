package talvator.dronehoneplugin

/**
 * Matches by ordinal; with warnIfNotFound true an unmatched value yields the last entry instead of
 * null, so enums need at least one entry.
 */
inline fun <reified T : Enum<T>> lastEnumByte(byteValue: Byte, warnIfNotFound: Boolean = false) : T? {
    return enumValues<T>().find {
        it.ordinal == byteValue.toInt()
    } ?: kotlin.run {
        if (warnIfNotFound) {
            enumValues<T>().last()
        } else {
            null
        }
    }
}

inline fun <reified T : Enum<T>> lastEnumInt(intValue: Int, warnIfNotFound: Boolean = false) : T? {
    return enumValues<T>().find {
        it.ordinal == intValue
    } ?: kotlin.run {
        if (warnIfNotFound) {
            enumValues<T>().last()
        } else {
            null
        }
    }
}
