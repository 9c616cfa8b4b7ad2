/*
 * Declares a file-private string constant naming the UAS fragment.
 */
package talvator.dronehoneplugin

private const val fragmentTag = "UasFragment"
