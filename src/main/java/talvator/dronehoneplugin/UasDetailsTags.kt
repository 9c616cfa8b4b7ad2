/*
 * Declares only a file-private log tag for this package.
 */
package talvator.dronehoneplugin

private const val TAG = "DH-UasDetailsFragment"
