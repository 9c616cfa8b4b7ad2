package talvator.dronehoneplugin

/**
 * Looks up string resources by id.
 */
interface StringProvider {
    fun getString(id: Int): String
    fun formatString(id: Int, vararg args: Any?): String
}
