/*
 * Holds a log tag string that, being private, is visible only inside this file.
 */
package talvator.dronehoneplugin

private const val TAG = "KnownDevicesAdapter"
