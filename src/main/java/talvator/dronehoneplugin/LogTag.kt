/*
 * Holds one constant string meant to be used as a log tag.
 */
package talvator.dronehoneplugin

object LogTag {
    const val tag = "DH-DeviceDetailsFragment"
}
