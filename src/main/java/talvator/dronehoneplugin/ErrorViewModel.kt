/*
 * Pairs an error message with whether the error is recoverable.
 */
package talvator.dronehoneplugin

data class ErrorViewModel(
    val message: String,
    val recoverable: Boolean,
)
