/*
 * Declares a string constant, private to this file, named for the discovered UAS adapter.
 */
package talvator.dronehoneplugin

private const val TAG = "DiscoveredUasAdapter"
