/*
 * Names the radio links a remote ID message can arrive over, with a way to turn a numeric flag
 * into one.
 */
package talvator.dronehoneplugin

/**
 * Known remote ID transmission methods.
 */
enum class TransmissionMethod {
    Other,
    BluetoothLegacy,
    BluetoothLongRange,
    WiFiBeacon24Ghz,
    WiFiNaN24Ghz,
    WiFiBeacon5Ghz,
    WiFiNaN5Ghz,
    Elrs,
    ;

    companion object {
        /**
         * Each method has its own bit; 0, unknown bits or combined bits such as 3 fall back to
         * Other.
         */
        fun fromFlag(flag: Int): TransmissionMethod =
            when (flag) {
                1 -> WiFiBeacon24Ghz
                2 -> WiFiNaN24Ghz
                4 -> WiFiBeacon5Ghz
                8 -> WiFiNaN5Ghz
                16 -> BluetoothLegacy
                32 -> BluetoothLongRange
                64 -> Elrs
                else -> Other
            }
    }
}
