/*
 * Resolves string resources through an Android Context, filling in format arguments when
 * formatString is called.
 */
package talvator.dronehoneplugin

import android.content.Context

class ContextStringProvider(
    private val context: Context
) : StringProvider {

    override fun formatString(id: Int, vararg args: Any?): String =
        context.getString(id, *args)

    override fun getString(id: Int): String =
        context.getString(id)
}
